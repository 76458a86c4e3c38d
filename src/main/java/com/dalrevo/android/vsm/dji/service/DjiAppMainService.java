package com.dalrevo.android.vsm.dji.service;

/**
 * The main service of this app, as its activities see it.
 */
public interface DjiAppMainService extends DjiVsmAppMainService {
}
