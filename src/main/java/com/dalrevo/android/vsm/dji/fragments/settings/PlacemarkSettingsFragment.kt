/*
 * Settings screen for placemark photoshoot uploads to a geoserver, built from the
 * preferences_photography_placemark XML. In onStart it binds GeoserverInteractionService, and it
 * unbinds in onStop. Once the service is connected, it installs a layer listener and a connection
 * info provider, fills the placemark layer list and forces a geoserver refresh.
 * updateCustomSummary refreshes the list or a summary for three keys. The checkForGeoServer flag,
 * which updateCustomSummary sets, decides whether onStart asks the main service's upload
 * controller to re-check the geoserver.
 */
package com.dalrevo.android.vsm.dji.fragments.settings

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder

import androidx.preference.EditTextPreference
import androidx.preference.ListPreference

import com.dalrevo.android.maps.activities.MapProviderPreferenceActivity
import com.dalrevo.android.maps.providers.MapPrefs
import com.dalrevo.android.maps.providers.geoserver.GeoserverInteractionService
import com.dalrevo.android.maps.providers.geoserver.PlacemarkSourceDto
import com.dalrevo.android.maps.utils.MapActivityUtils
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService
import com.dalrevo.android.vsm.dji.utils.prefs.DjiVsmPrefs
import com.dalrevo.android.vsm.djishared.R
import com.dalrevo.android.vsm.fragments.WithVsmAppMainServicePreferenceFragment
import com.dalrevo.android.vsm.utils.ConnectionInfoUtils

import java.net.InetSocketAddress

import timber.log.Timber

class PlacemarkSettingsFragment<T : DjiVsmAppMainService?> : WithVsmAppMainServicePreferenceFragment<T>() {

	private lateinit var appPrefs: DjiVsmPrefs
	private lateinit var mapPrefs: MapPrefs
	private var mService: GeoserverInteractionService? = null
	/**
	 * Becomes true only inside onServiceConnected, so doUnbind unbinds only after the connection
	 * callback has run.
	 */
	private var mBound: Boolean = false
	/**
	 * Starts null. The first photoshoot-enabled summary update turns it to false, and later ones
	 * turn it to true (false != null). Disabling photoshoot sets it back to false.
	 */
	private var checkForGeoServer: Boolean? = null

	//region METHODS
	override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
		addPreferencesFromResource(R.xml.preferences_photography_placemark)

	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Both preference holders are created before any lifecycle callback below reads them.
		appPrefs = DjiVsmPrefs(context)
		mapPrefs = MapPrefs.getInstance(context)
	}

	override fun onResume() {
		super.onResume()
		initSummaryPerPrefs()
		updateAllPrefSummary()

		// The listener is registered in onResume and removed in onPause, so changes are only
		// observed while the screen is in the foreground.
		preferenceScreen.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
	}

	override fun onPause() {
		super.onPause()

		preferenceScreen.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
	}

	override fun onDroneConnectionChanged() {}

	override fun onSharedPreferenceChanged(key: String?) {}

	/*
     * bind the geoserver service and re-check the geoserver if requested
     */
	override fun onStart() {
		super.onStart()

		doBind()

		// The re-check runs only when the flag is exactly true and the main service is available;
		// null or false skips it.
		if ((checkForGeoServer == true) && (appMainService != null)) {
			val placeMarkUploadController = appMainService?.placeMarkUploadController
			placeMarkUploadController?.checkGeoserver()
		}
	}

	override fun onStop() {
		super.onStop()

		doUnbind()
	}

	override fun updateCustomSummary(key: String) {
		when (key) {
			"PREF_SHARED_GEOSERVER_PLACEMARK_PHOTOSHOOT" -> {
				val placemark = findPreference<ListPreference?>("PREF_SHARED_GEOSERVER_PLACEMARK_KEY")

				// If photoshoot is on, the list is rebuilt from the service's current sources and
				// the service is asked to reload layers. If it is off, the layer choice is greyed
				// out.
				if (appPrefs.geoserverPlacemarkPhotoshoot) {
					setPlacemarkData()
					// Calling mService.forceUpdateGeoserver() to update Available Layers
					checkForGeoServer = checkForGeoServer != null
					mService?.forceUpdateGeoserver()
				} else {
					placemark?.isEnabled = false
					checkForGeoServer = false
				}
			}

			"PREF_SHARED_GEOSERVER_PLACEMARK_KEY" -> {
				setPlacemarkData()
			}

			"PREF_SHARED_GEOSERVER_TIMEOUT" -> {
				val geoserverTimeoutPref = findPreference<EditTextPreference?>("PREF_SHARED_GEOSERVER_TIMEOUT")
				if (geoserverTimeoutPref != null) {
					// Shows the stored timeout value as plain text.
					geoserverTimeoutPref.summary = java.lang.String.format("%s", appPrefs.geoserverPlacemarkUploadTimeout)
				}
			}
		}
	}

	private fun initSummaryPerPrefs() {
		// Clearing first keeps repeated onResume calls from adding the keys twice.
		mDefaultSummaryPrefs.clear()
		mDefaultSummaryPrefs.add("PREF_SHARED_GEOSERVER_PLACEMARK_PHOTOSHOOT")
		mDefaultSummaryPrefs.add("PREF_SHARED_GEOSERVER_PLACEMARK_KEY")
		mDefaultSummaryPrefs.add("PREF_SHARED_GEOSERVER_TIMEOUT")
	}

	//endregion
	//region GEOSERVER SPECIFIC
	private val mConnection: ServiceConnection =
		object : ServiceConnection {
			override fun onServiceConnected(className: ComponentName, service: IBinder) {
				// The binder must be the service's LocalBinder; any other binder throws here.
				val binder = service as GeoserverInteractionService.LocalBinder
				mService = binder.service
				MapActivityUtils.setService(mService)
				if (mService != null) {
					// Each new layer list refreshes the geoserver status (final argument false)
					// and then fills or disables the layer choice according to the photoshoot
					// setting.
					mService!!.setPlacemarkLayerListener(object : GeoserverInteractionService.GeoservePlacemarkLayerListInformationListener {
						override fun onNewPlacemarkLayerInformation(layerDtos: MutableList<PlacemarkSourceDto>?) {
							val connectionInfoProvider = getConnectionInfoProvider()
							MapActivityUtils.updateGeoserverStatus(
								this@PlacemarkSettingsFragment,
								mService,
								mapPrefs.getMapProvider(),
								mapPrefs,
								connectionInfoProvider, false
							)
							if (appPrefs.getGeoserverPlacemarkPhotoshoot()) {
								setPlacemarkData(layerDtos)
							} else {
								val placemark = findPreference<ListPreference?>("PREF_SHARED_GEOSERVER_PLACEMARK_KEY")
								placemark?.isEnabled = false
							}
						}
					})
				}

				// The provider is handed to the service before the status update and list fill
				// that follow, and forceUpdateGeoserver comes last.
				val connectionInfoProvider = getConnectionInfoProvider()
				if (mService != null) {
					mService!!.setConnectionInfoProvider(connectionInfoProvider)
				}
				updateGeoserverStatus()
				setPlacemarkData(mService?.getAvailablePlacemarkSources())
				mBound = true
				if (mService != null) {
					mService!!.forceUpdateGeoserver()
				}
			}

			override fun onServiceDisconnected(name: ComponentName) {
				mBound = false
			}
		}

	private val connectionInfoProvider: MapProviderPreferenceActivity.ConnectionInfoProvider =
		object : MapProviderPreferenceActivity.ConnectionInfoProvider {
			override fun getRemoteAddresses(): MutableList<InetSocketAddress?>? {
				// Addresses come from the app main service and may be null.
				return ConnectionInfoUtils.getRemoteAddresses(appMainService)
			}
		}

	private fun doBind() {
		// BIND_AUTO_CREATE starts the service if it is not running. The result arrives
		// asynchronously in mConnection.
		val intent = Intent(getActivity(), GeoserverInteractionService::class.java)
		requireActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE)
	}

	private fun doUnbind() {
		if (mBound) {
			requireActivity().unbindService(mConnection)
			mBound = false
		}
	}

	private fun getConnectionInfoProvider(): MapProviderPreferenceActivity.ConnectionInfoProvider {
		return connectionInfoProvider
	}

	override fun updateFieldCalled(key: String?) {

	}

	private fun updateGeoserverStatus() {
		// The status is refreshed only if the map geoserver or placemark photoshoot is enabled.
		if (mapPrefs.isGeoserverEnabled() || appPrefs.getGeoserverPlacemarkPhotoshoot()) {
			val connectionInfoProvider = getConnectionInfoProvider()
			MapActivityUtils.updateGeoserverStatus(
				this@PlacemarkSettingsFragment,
				mService,
				mapPrefs.getMapProvider(),
				mapPrefs,
				connectionInfoProvider,
				true
			)
		}
	}

	private fun setPlacemarkData() {
		// With no bound service this passes null, and setPlacemarkData then leaves the preference
		// unchanged.
		setPlacemarkData(mService?.getAvailablePlacemarkSources())
	}

	private fun setPlacemarkData(layerDtos: MutableList<PlacemarkSourceDto>?) {
		try {
			val placemark = findPreference<ListPreference?>("PREF_SHARED_GEOSERVER_PLACEMARK_KEY")
			if (appPrefs.getGeoserverPlacemarkPhotoshoot()) {
				// An empty list disables the choice. A null list falls through both branches and
				// changes nothing.
				if (layerDtos != null && layerDtos.isEmpty()) {
					placemark?.isEnabled = false
				} else if (layerDtos != null && !layerDtos.isEmpty()) {
					// Names become the visible entries and access values the stored values, index
					// for index.
					val entries: Array<CharSequence?> = arrayOfNulls<CharSequence>(layerDtos.size)
					val entryValues: Array<CharSequence?> = arrayOfNulls<CharSequence>(layerDtos.size)

					for (i in layerDtos.indices) {
						entries[i] = layerDtos[i]!!.name
						entryValues[i] = layerDtos[i]!!.access
					}
					placemark?.setEntries(entries)
					placemark?.setEntryValues(entryValues)
					// The service picks the current layer, or 0 when no service is bound. For
					// example, with three layers and a returned index of 2, the third layer is
					// selected and named in the summary.
					val index = mService?.getCurrentPlacemarkIndex(layerDtos) ?: 0
					val layerDto = layerDtos[index]
					placemark?.setValueIndex(index)
					placemark?.setEnabled(true)
					placemark?.setSummary(
						getString(
							R.string.placemark_selected_layer,
							layerDto!!.name.replace("%", "%%")
						)
					)
				}
			} else {
				placemark?.setEnabled(false)
			}
		} catch (e: Exception) {
			// Any failure, such as an out-of-range index or a null name, is logged at debug level
			// and swallowed, which can leave the list partly updated.
			Timber.d("setPlacemarkData%s", e.message)
		}
	}

	//endregion
}
