// Stand-in for GDT's (Tencent ad SDK) com.qq.e.base.IStart: not served by any registry; the marker interface the game's activity implements.
package com.qq.e.base;

public interface IStart {
}
