/*
 * Reads the coordinates in onCreate, then waits for the map fragment's asynchronous callback to
 * move the camera and add the marker. The two fields carry the coordinates from the first step to
 * the second. If the extras are missing, both values fall back to 0.0.
 */
package kr.co.belvovel.ui

import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import kr.co.belvovel.R

/**
 * Full-screen map centred on the store ("lat", "lng" extras) with a marker titled "name".
 */
class StoreMapActivity : AppCompatActivity(), OnMapReadyCallback {

    private var lat: Double = 0.0
    private var lng: Double = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_map)

        lat = intent.getDoubleExtra("lat", 0.0)
        lng = intent.getDoubleExtra("lng", 0.0)

        findViewById<ImageView>(R.id.store_map_back_btn).setOnClickListener { onBackPressed() }

        // The cast throws if the layout's store_map fragment is not a SupportMapFragment.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.store_map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        val position = LatLng(lat, lng)
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15f))
        // The name extra is read here rather than kept in a field; if it is missing, the marker
        // gets a null title.
        googleMap.addMarker(MarkerOptions().position(position).title(intent.getStringExtra("name")))
    }
}
