/*
 * Lists place suggestions from AMap POI search in a ListView and returns the one tapped. Without
 * the location_by_self extra, it first takes one location fix, which sets the search centre and
 * city code. With that extra, or after a failed fix, searches run without a centre. Every edit of
 * the keyword field starts a new asynchronous search, and each result replaces the whole list.
 */
package com.dorronor.waimai.home.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.dorronor.waimai.R
import kotlinx.android.synthetic.main.activity_receiving_address.*

/**
 * Picks an address: the places near the device's fix, or, with "location_by_self" (the user has not
 * allowed location), the places found by keyword. Returns the pick as "address", "cityCode", "lng"
 * and "lat".
 */
class ReceivingAddressActivity : AppCompatActivity(), AMapLocationListener, PoiSearch.OnPoiSearchListener {
    // The ArrayAdapter is built on this same list, so clearing and refilling it, then calling
    // notifyDataSetChanged, updates the rows.
    private val places = ArrayList<PoiItem>()
    // Null until a successful fix; while null, searches have no distance bound.
    private var center: LatLonPoint? = null
    // Empty until a fix supplies one, so earlier searches name no city.
    private var cityCode = ""
    // Created only on the fix path and released in onDestroy.
    private var locationClient: AMapLocationClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receiving_address)
        ivAddressBack.setOnClickListener { finish() }
        lvAddress.adapter = object : ArrayAdapter<PoiItem>(this, android.R.layout.simple_list_item_2, android.R.id.text1, places) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                // Replaces the toString text the ArrayAdapter put in the first line with the
                // place's title, and fills the second line with its snippet.
                view.findViewById<TextView>(android.R.id.text1).text = places[position].title
                view.findViewById<TextView>(android.R.id.text2).text = places[position].snippet
                return view
            }
        }
        lvAddress.setOnItemClickListener { _, _, position, _ -> pick(places[position]) }
        etAddressKeyword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = search()
        })
        if (intent.getBooleanExtra("location_by_self", false)) {
            search()
        } else {
            tvAddressHint.setText(R.string.正在定位)
            locationClient = AMapLocationClient(this).apply {
                setLocationOption(AMapLocationClientOption().setOnceLocation(true))
                setLocationListener(this@ReceivingAddressActivity)
                startLocation()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        locationClient?.onDestroy()
    }

    override fun onLocationChanged(location: AMapLocation) {
        // An error code of 0 means the fix succeeded. On any other code the centre and city stay
        // as they were, yet the search still runs.
        if (location.errorCode == 0) {
            center = LatLonPoint(location.latitude, location.longitude)
            cityCode = location.cityCode
        }
        search()
    }

    /** Nearby places within 3 km; with a keyword, the city's places nearest first; without a fix, all places. */
    private fun search() {
        val keyword = etAddressKeyword.text.toString().trim()
        // The empty second argument leaves the place type open.
        val search = PoiSearch(this, PoiSearch.Query(keyword, "", cityCode))
        // The radius is in metres. With a fix, an empty keyword searches 3000 m around it, and a
        // keyword such as a street name widens this to 50000 m.
        center?.let { search.setBound(PoiSearch.SearchBound(it, if (keyword.isEmpty()) 3000 else 50000)) }
        search.setOnPoiSearchListener(this)
        search.searchPOIAsyn()
    }

    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
        places.clear()
        // A null result or POI list leaves the list empty, which switches the hint to the
        // none-found text.
        result?.pois?.let { places.addAll(it) }
        (lvAddress.adapter as ArrayAdapter<*>).notifyDataSetChanged()
        tvAddressHint.setText(if (places.isEmpty()) R.string.address_none_found else R.string.address_pick_hint)
    }

    override fun onPoiItemSearched(item: PoiItem, rCode: Int) {
    }

    private fun pick(item: PoiItem) {
        // Coordinates go back as doubles, longitude under "lng" and latitude under "lat", together
        // with the title and the place's city code.
        setResult(Activity.RESULT_OK, Intent()
            .putExtra("address", item.title)
            .putExtra("cityCode", item.cityCode)
            .putExtra("lng", item.latLonPoint.longitude)
            .putExtra("lat", item.latLonPoint.latitude))
        finish()
    }
}
