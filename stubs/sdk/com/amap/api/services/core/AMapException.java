package com.amap.api.services.core;

/** Stand-in for the AMap search SDK's AMapException. The search stand-ins report failures by result code instead. */
public class AMapException extends Exception {
}
