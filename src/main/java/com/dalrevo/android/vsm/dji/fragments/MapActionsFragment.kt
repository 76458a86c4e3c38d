/*
 * Shows a row of map action buttons and forwards their clicks to the host activity through
 * WithMapActionsFragmentActivity. Every click handler first runs checkAppMainService, so nothing
 * happens until the main service is bound and the host implements WithDjiVsmPrefsPropsActivity.
 * The user-location button asks for location permission when it is missing. The permission
 * callback then either moves to the user's location or posts a warning notification. updateMe
 * shows or hides all buttons from the map provider in the preferences, and it runs on resume and
 * on drone connection changes.
 */
package com.dalrevo.android.vsm.dji.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.core.app.ActivityCompat
import com.dalrevo.android.maps.providers.MapProviderType
import com.dalrevo.android.model.coordinate.LatLong
import com.dalrevo.android.model.utils.AppUtils
import com.dalrevo.android.shared.app.WithNotificationManagerApplication
import com.dalrevo.android.shared.ui.notification.NotificationDesc
import com.dalrevo.android.shared.ui.notification.NotificationManager
import com.dalrevo.android.shared.ui.notification.NotificationType
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService
import com.dalrevo.android.vsm.dji.utils.WithDjiVsmPrefsPropsActivity
import com.dalrevo.android.vsm.djishared.R
import com.dalrevo.android.vsm.fragments.WithVsmAppMainServiceFragment

class MapActionsFragment : WithVsmAppMainServiceFragment<DjiVsmAppMainService>() {

    companion object {
        /**
         * Request code that onRequestPermissionsResult matches to recognise the location
         * permission request started by the user-location button.
         */
        private const val REQUEST_ACCESS_LOCATION_PERMISSIONS = 1002
        /**
         * Key under which the permission warning is added to the notification manager.
         */
        private const val NOTIFICATION_LOCATION_PERMISSION_NOT_GRANTED =
            "NOTIFICATION_LOCATION_PERMISSION_NOT_GRANTED"
    }

    /**
     * Resolved again on each access. It is null when the fragment has no context or the
     * application does not implement WithNotificationManagerApplication, so callers must use safe
     * calls.
     */
    private val notificationManager: NotificationManager?
        get() {
            // Checked before requireContext, which throws when the fragment is detached.
            if (context != null) {
                val applicationContext = requireContext().applicationContext
                if (applicationContext is WithNotificationManagerApplication)
                    return applicationContext.notificationManager
            }
            return null
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_map_actions, container, false)
    }

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The click handlers cast the host to WithMapActionsFragmentActivity directly, so the host
        // activity must implement that interface as well.
        requireView().findViewById<ImageButton>(R.id.map_types)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (!checkAppMainService())
                        return
                    (activity as WithMapActionsFragmentActivity).showMapTypeFragment()
                }
            })

        requireView().findViewById<ImageButton>(R.id.focus_on_user_location)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (!checkAppMainService())
                        return

                    // Either permission is enough. A request is made only when both are denied, so
                    // a user with only coarse location granted goes straight to goToUserLocation.
                    if (ActivityCompat.checkSelfPermission(
                            requireContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(
                            requireContext(),
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        // Only fine location is requested. The click stops here, and navigation
                        // continues in onRequestPermissionsResult once the user answers.
                        requestPermissions(
                            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                            REQUEST_ACCESS_LOCATION_PERMISSIONS
                        )
                        return
                    }

                    (activity as WithMapActionsFragmentActivity).goToUserLocation()
                }
            })

        requireView().findViewById<ImageButton>(R.id.focus_on_drone_location)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (!checkAppMainService())
                        return
                    (activity as WithMapActionsFragmentActivity).goToDroneLocation()
                }
            })

        requireView().findViewById<ImageButton>(R.id.focus_on_route)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (!checkAppMainService())
                        return
                    (activity as WithMapActionsFragmentActivity).goToRouteLocation()
                }
            })

        // Resets the map bearing to 0 through the host.
        requireView().findViewById<ImageButton>(R.id.map_compass)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (!checkAppMainService())
                        return
                    (activity as WithMapActionsFragmentActivity).updateBearing(0f)
                }
            })
    }

    /**
     * Returns false silently while the service is unbound or the fragment is detached. When the
     * host lacks WithDjiVsmPrefsPropsActivity, it reports this through
     * AppUtils.activityMustImplement and also returns false.
     */
    private fun checkAppMainService(): Boolean {
        if (appMainService == null || activity == null)
            return false

        if (
            activity !is WithDjiVsmPrefsPropsActivity
        ) {
            AppUtils.activityMustImplement(
                activity!!::class.java,
                WithDjiVsmPrefsPropsActivity::class.java
            )
            return false
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_ACCESS_LOCATION_PERMISSIONS -> {
                // Only the first result is read because the request asks for a single permission.
                // The array is empty when the permission dialog is interrupted, so that case also
                // shows the warning.
                if (grantResults.isNotEmpty()
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                )
                    (activity as WithMapActionsFragmentActivity).goToUserLocation()
                else
                    showNotificationLocationPermNotGranted()
            }
        }
    }

    /**
     * Button visibility is recomputed on every resume so it follows the current map preferences.
     */
    override fun onResume() {
        super.onResume()
        updateMe()
    }

    /**
     * Drone connection changes also trigger a visibility refresh.
     */
    override fun onDroneConnectionChanged() {
        updateMe()
    }

    /**
     * requireActivity throws if the fragment is detached, and the cast assumes the host implements
     * WithDjiVsmPrefsPropsActivity.
     */
    private fun updateMe() {
        val mapPrefs = (requireActivity() as WithDjiVsmPrefsPropsActivity).mapPrefs
        // Without map preferences, the buttons keep whatever visibility they already had.
        if (mapPrefs == null) return

        // NO_MAP hides all five buttons. Any other provider shows all five, so no button is
        // toggled on its own.
        if (mapPrefs.mapProvider == MapProviderType.NO_MAP) {
            requireView().findViewById<ImageButton>(R.id.map_types).visibility = View.GONE
            requireView().findViewById<ImageButton>(R.id.focus_on_user_location).visibility =
                View.GONE
            requireView().findViewById<ImageButton>(R.id.focus_on_drone_location).visibility =
                View.GONE
            requireView().findViewById<ImageButton>(R.id.focus_on_route).visibility = View.GONE
            requireView().findViewById<ImageButton>(R.id.map_compass).visibility = View.GONE
        } else {
            requireView().findViewById<ImageButton>(R.id.map_types).visibility = View.VISIBLE
            requireView().findViewById<ImageButton>(R.id.focus_on_user_location).visibility =
                View.VISIBLE
            requireView().findViewById<ImageButton>(R.id.focus_on_drone_location).visibility =
                View.VISIBLE
            requireView().findViewById<ImageButton>(R.id.focus_on_route).visibility = View.VISIBLE
            requireView().findViewById<ImageButton>(R.id.map_compass).visibility = View.VISIBLE
        }
    }

    /**
     * Posts a closable warning that closes itself after ten seconds. Nothing is shown when
     * notificationManager is null.
     */
    private fun showNotificationLocationPermNotGranted() {
        notificationManager?.add(
            NOTIFICATION_LOCATION_PERMISSION_NOT_GRANTED,
            NotificationDesc.Builder()
                .withType(NotificationType.WARNING)
                .withHeader(R.string.dji_shared_location_permissions_not_granted)
                .withIcon(R.drawable.ic_warning)
                .closeAfter10Seconds()
                .withClosable(true)
                .build()
        )
    }

    /**
     * Contract the host activity implements for map navigation. The buttons here call
     * showMapTypeFragment, goToUserLocation, goToDroneLocation, goToRouteLocation and
     * updateBearing.
     */
    interface WithMapActionsFragmentActivity {
        fun goToLocation(location: LatLong?, zoomLevel: Float? = null)
        fun goToLocation(location: LatLong)
        fun goToDroneLocation()
        fun goToRouteLocation()
        fun goToUserLocation()
        fun lockMapPosition(lock: Boolean)
        fun showMapTypeFragment()
        fun updateBearing(bearing: Float)
    }
}
