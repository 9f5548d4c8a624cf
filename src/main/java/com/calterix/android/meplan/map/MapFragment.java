/*
 * Builds the fair map screen and keeps it in step with the app's location provider. onCreateView
 * inflates the layout, creates a MapView with its overlay stack and wires the 3D, position and
 * location-assistant controls. It then either centres on the fair location or zooms to and pins
 * one given point. Two broadcast receivers, registered in onCreateView and unregistered in
 * onDestroyView, refresh the location label and move the my-location marker through
 * syncMyLocation. The position button cycles the map's tracking mode, and applyPosButton keeps its
 * icon matching the mode.
 */
package com.calterix.android.meplan.map;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.geoitems.GeoPoint;
import com.calterix.android.maps.MapPin;
import com.calterix.android.maps.MapTrackingMode;
import com.calterix.android.maps.MapView;
import com.calterix.android.maps.MyLocation;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.R;
import com.calterix.android.meplan.data.FairData;
import com.calterix.android.meplan.data.LCIDString;
import com.calterix.android.meplan.data.MeplanLocationProvider;
import com.calterix.android.meplan.data.NamedGeoPoint;
import com.calterix.android.meplan.fragments.FairFragment;
import com.calterix.android.meplan.locationassistent.LocationAssistentActivity;

import java.util.ArrayList;

/**
 * The constructors set at most one of selectedItem and pins. The default and name-only ones leave
 * both null, so onCreateView then centres on the current fair location and the search overlay gets
 * a null list.
 */
@SuppressLint("ValidFragment")
public class MapFragment extends FairFragment {
    private MapView mapView;
    private View rootView;
    private ImageView button3D;
    /**
     * Read from the 3DMAPS config property in onCreateView; while it is false the 3D button is
     * hidden and onButton3D ignores clicks.
     */
    private boolean button3DEnabled;
    private ImageView buttonPos;
    private TextView textLocation;
    private FrameLayout layoutLocationAssistent;
    /**
     * Created and enabled in onCreateView; its orientationInDegrees goes into each MyLocation
     * built by syncMyLocation.
     */
    private MapCompassListener mapCompassListener;
    private BroadcastReceiver locationKindReceiver;
    private BroadcastReceiver locationReceiver;
	private MapSearchOverlay mapSearchOverlay;
    
	/**
	 * When set, onCreateView zooms to this point at zoom 19 on its level and pins it instead of
	 * centring on the fair location.
	 */
	private final NamedGeoPoint selectedItem;
    
	/**
	 * Selected Pins in MapView 
	 */
	private final ArrayList<NamedGeoPoint> pins;
	
    /**
     * Makes onCreateView register the two broadcast receivers once per view; onDestroyView
     * unregisters them and sets it again.
     */
    private boolean firstTimeInit = true;

    public MapFragment()
    {
    	selectedItem = null;
    	pins = null;
    }

    public MapFragment(String displayName)
    {
    	super(R.id.fragmentMap, displayName);
    	selectedItem = null;
    	pins = null;
    }
    
    public MapFragment(String displayName, NamedGeoPoint selectedItem)
    {
    	super(R.id.fragmentMap, displayName);
    	this.selectedItem = selectedItem;
    	pins = null;
    }
    
    public MapFragment(String displayName, ArrayList<NamedGeoPoint> pins)
    {
    	super(R.id.fragmentMap, displayName);
    	selectedItem = null;
    	this.pins = pins;
    }
    
    /**
     * The null check covers calls made before onCreateView has created the listener, such as from
     * onDestroyView or the hosting activity.
     */
    public void disableCompass()
    {
        if (mapCompassListener != null)
        {
            mapCompassListener.disable();
        }
    }

    public void enableCompass()
    {
        if (mapCompassListener != null)
        {
            mapCompassListener.enable();
        }
    }

    @Override
    public String getTitle(Context context)
    {
        return LCIDString.getString("MAP.TITLE");
    }

    /**
     * Does nothing when FairData has no location. Tracking is set to None first, so the map stops
     * following the position, and then it animates to the location at zoom 16 with level 0.
     */
    public void animateToLocation()
    {
        FairData data = FairData.getInstance();
        if (data.getLocation() != null)
        {
            GeoPoint locationPos = data.getLocation().getPos();

            mapView.setTrackingMode(MapTrackingMode.None);
            MapAnimateToCmd cmd = new MapAnimateToCmd(mapView,
            		new com.calterix.android.maps.GeoPoint(locationPos.getLatitude(),
            				locationPos.getLongitude(),
            				0),
                    16);
            cmd.execute();
        }
    }

    /**
     * Picks one icon per tracking mode and swaps the image only when its id differs from the one
     * kept in the tag. Because onCreateView seeds the tag with 0, which is never a resource id,
     * the first call with a known mode always sets an image.
     */
    public void applyPosButton(MapTrackingMode trackingMode)
    {
        int resID = 0;
        if (trackingMode == MapTrackingMode.None)
            resID = R.drawable.btn_pos1;
        else if (trackingMode == MapTrackingMode.Position)
            resID = R.drawable.btn_pos2;
        else if (trackingMode == MapTrackingMode.PositionAndCompass)
            resID = R.drawable.btn_pos3;
        if (resID != (Integer)buttonPos.getTag())
        {
            buttonPos.setImageResource(resID);
            buttonPos.setTag(resID);
        }
    }

    /**
     * Steps the tracking mode one place along the cycle None, Position, PositionAndCompass, None.
     * For example, a map in Position goes to PositionAndCompass, and the icon is then updated to
     * match.
     */
    private void onButtonPos()
    {
        MapTrackingMode trackingMode = mapView.getTrackingMode();
        if (trackingMode == MapTrackingMode.None)
            trackingMode = MapTrackingMode.Position;
        else if (trackingMode == MapTrackingMode.Position)
            trackingMode = MapTrackingMode.PositionAndCompass;
        else if (trackingMode == MapTrackingMode.PositionAndCompass)
            trackingMode = MapTrackingMode.None;
        mapView.setTrackingMode(trackingMode);
        applyPosButton(trackingMode);
    }

    /**
     * Sends the current position, turned into a string by MapTools.toBundleString, as the CURRENT
     * extra. The activity starts with request code 2, which is what the hosting activity receives
     * in its result callback.
     */
    private void onLocationAssistent()
    {
        Activity activity = this.getActivity();
        Intent intent = new Intent(activity, LocationAssistentActivity.class);
        intent.putExtra("CURRENT", MapTools.toBundleString(MeplanLocationProvider.getInstance().getPosAsNamedGeoPoint()));
        activity.startActivityForResult(intent, 2);
    }

    /**
     * A latitude of exactly 0 counts as no position: the marker is removed, with a redraw posted,
     * only if one is shown. Otherwise a MyLocation is built with the fixed value 10 and the
     * compass heading. It needs mapCompassListener to exist already, so it can run only after
     * onCreateView has created it.
     */
    public void syncMyLocation(boolean instant)
    {
        NamedGeoPoint posNGP = MeplanLocationProvider.getInstance().getPosAsNamedGeoPoint();
        if (posNGP.getLatitude() == 0)
        {
            if (mapView.getMyLocation() != null)
            {
                mapView.setMyLocation(null);
                mapView.postInvalidate();
            }
        }
        else
        {
        	MyLocation myLocation = new MyLocation(posNGP.getLatitude(), posNGP.getLongitude(), posNGP.getLevel(), 10, true, mapCompassListener.orientationInDegrees);
            // Receivers call this with instant=false on plain location changes, so the map
            // animates to the marker; MapMyLocationCmd sets it directly.
            if (!instant)
            {
                mapView.animateToMyLocation(myLocation);
            }
            else
            {
                MapMyLocationCmd cmd = new MapMyLocationCmd(mapView, myLocation);
                cmd.execute();
            }
        }
    }

    /**
     * Writes the display name of the provider's current position into the label. It needs
     * textLocation, so it is only usable after onCreateView has found it.
     */
    protected void updateLocationProvider()
    {
        NamedGeoPoint posNGP = MeplanLocationProvider.getInstance().getPosAsNamedGeoPoint();
        textLocation.setText(posNGP.getDisplayName());
    }

    /**
     * true selects btn_2d and false selects btn_3d. Like applyPosButton, the stored tag skips
     * setting an image that is already shown.
     */
    public void apply3DButton(boolean use3D)
    {
        int resID;
        if (use3D)
            resID = R.drawable.btn_2d;
        else
            resID = R.drawable.btn_3d;

        if (resID != (Integer)button3D.getTag())
        {
            button3D.setImageResource(resID);
            button3D.setTag(resID);
        }
    }

    /**
     * Reads the map's current 3D state, animates to the opposite and mirrors the new state on the
     * button.
     */
    private void onButton3D()
    {
        if (button3DEnabled)
        {
            boolean toggleValue = !mapView.isUse3D();
            mapView.animUse3D(toggleValue);
            apply3DButton(toggleValue);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_map, container, false);

        MainActivity theApp = MainActivity.getInstance();
        ActionBar actionBar = theApp.getActionBar();
        Activity activity = this.getActivity();

        // Created in code rather than inflated; it is added to mapContainer further down, filling
        // it in both directions.
        mapView = new MapView(inflater.getContext(), "YOUR_MAP_API_KEY");
        mapView.setDisplayPOIs(false);
        
        mapView.setDisplayButton3D(false);

        mapView.setMinZoomLevel(23);
        
        mapSearchOverlay = new MapSearchOverlay(mapView); 
        mapSearchOverlay.setItems(pins);

        
        // Fixed indices 0 to 2 put categories, POIs and search results at the front of the overlay
        // list. The annotation layer and, later, the levels overlay are appended after them.
        mapView.getOverlays().add(0, new MapCategoriesOverlay(mapView));
        mapView.getOverlays().add(1, new MapPOILayer(mapView));
        mapView.getOverlays().add(2, mapSearchOverlay);
        mapView.getOverlays().add(new MapAnnotationLayer(mapView));
        
        button3D = (ImageView)rootView.findViewById(R.id.button3D);
        // Seeding the tag with 0 makes apply3DButton's first call set the image, since no drawable
        // id is 0.
        button3D.setTag(0);
        button3D.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                onButton3D();
            }
        });
        apply3DButton(false);
        // Only a 3DMAPS value of TRUE, in any letter case, enables and shows the button. Any other
        // value hides it with GONE.
        button3DEnabled = ((FairData.getInstance().appConfig.getProperty("3DMAPS").equalsIgnoreCase("TRUE")));
        button3D.setVisibility(button3DEnabled ? View.VISIBLE : View.GONE);

        textLocation = (TextView)rootView.findViewById(R.id.textLocation);
        textLocation.setTextColor(FairData.getPrimaryColor());
        updateLocationProvider();

        buttonPos = (ImageView)rootView.findViewById(R.id.buttonPos);
        buttonPos.setTag(0);
        buttonPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonPos();
            }
        });
        applyPosButton(mapView.getTrackingMode());

        layoutLocationAssistent = (FrameLayout)rootView.findViewById(R.id.layoutLocationAssistent);
        layoutLocationAssistent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLocationAssistent();
            }
        });

        LinearLayout mapLayout = (LinearLayout)rootView.findViewById(R.id.mapContainer);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mapLayout.addView(mapView, params);

        // With no selected item, the action bar uses standard navigation and the map centres on
        // the fair location. With one, up navigation is enabled, tracking is stopped so the map
        // stays on the item, and a pin marks it.
        if (selectedItem == null)
        {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            animateToLocation();
        }
        else
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            
            mapView.setTrackingMode(MapTrackingMode.None);
            MapAnimateToCmd cmd = new MapAnimateToCmd(mapView,
            		new com.calterix.android.maps.GeoPoint(selectedItem.getLatitude(),
            					selectedItem.getLongitude(),
            					selectedItem.getLevel()),
                    19);
            cmd.execute();

            MapPin mapPin = new MapPin(selectedItem.getLatitude(), selectedItem.getLongitude(), selectedItem.getLevel());
            mapView.setMapPin(mapPin);
        }

        MapLevelsCtrl levelsCtrl = (MapLevelsCtrl)rootView.findViewById(R.id.levelsCtrl);

        levelsCtrl.setMapView(mapView);
        // The levels overlay is appended last and receives the control that was just linked to
        // this map view.
        mapView.getOverlays().add(new MapLevelsOverlay(levelsCtrl));

        // The listener must exist before syncMyLocation just below, which reads its orientation.
        mapCompassListener = new MapCompassListener(activity);
        mapCompassListener.enable();

        syncMyLocation(true);

        if (firstTimeInit)
        {
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("com.calterix.android.meplan.data.ACTION_LOCATIONPROVIDER_KIND_CHANGED");
            // A change of provider kind can change both the label text and the position, so the
            // label is refreshed and the marker is placed at once.
            locationKindReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateLocationProvider();
                    syncMyLocation(true);
                }
            };
            activity.registerReceiver(locationKindReceiver, iFilter);

            iFilter = new IntentFilter();
            iFilter.addAction("com.calterix.android.meplan.data.ACTION_LOCATIONPROVIDER_LOCATION_CHANGED");
            // Plain position updates animate the map to the new marker instead of jumping.
            locationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    syncMyLocation(false);
                }
            };
            activity.registerReceiver(locationReceiver, iFilter);

            firstTimeInit = false;
        }

        return rootView;
    }
    
	/**
	 * Unregistering is wrapped so that a failure, for example from a null activity or a receiver
	 * that is not registered, is only logged. The flag is then reset so the next onCreateView
	 * registers fresh receivers, and the compass is disabled.
	 */
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        
        try
        {
        	Activity activity = this.getActivity();
        	activity.unregisterReceiver(locationKindReceiver);
        	activity.unregisterReceiver(locationReceiver);
        }
        catch (Throwable th)
        {
        	Log.e("onDestroyView", "Exception with unregisterReceiver", th);
        }
        firstTimeInit = true;
        disableCompass();
	}
}
