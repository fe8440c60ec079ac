// Stand-in for the Baidu map SDK class Overlay.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
