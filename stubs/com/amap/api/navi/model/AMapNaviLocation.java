// Stand-in for the AMap navigation SDK (not the real library): a navigation update, with no fields.
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
