/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dalrevo.android.vsm.services.spatial;

class ElevationStoreService {
}
