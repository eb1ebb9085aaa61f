package com.adventnet.appmanager.server.framework.data;

import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;

/**
 * The base of the application manager's collected data.
 */
public class AMApplnData extends ApplnData {
}
