package com.amap.api.services.route;

/**
 * Stand-in for the AMap route SDK's riding route answer (the app asks for none).
 */
public class RideRouteResult {
}
