// Stand-in for the Baidu map SDK class MapStatusUpdate.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
}
