/*
 * Binder subclass that holds an ApplicationMainService reference for whoever receives this binder.
 */
package com.dalrevo.android.shared.services

import android.os.Binder

class ApplicationMainServiceBinder(val service: ApplicationMainService) : Binder()
