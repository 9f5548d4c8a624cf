/*
 * Level picker for the map. It offers up to six level rows, each paired with a padding view, which
 * onFinishInflate finds by fixed ids. The control shows only while the zoom is above 16 and the
 * map has a building with at least two levels. syncWithMap reads the zoom, building and level from
 * a map and passes them to setters that rebuild labels and colours only when a value changes.
 * Clicking a row sets the map's level from that row's tag. setMapView must be called before any
 * update, because updateLabels reads the building from the stored map view.
 */
package com.calterix.android.meplan.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.maps.MapBuilding;
import com.calterix.android.maps.MapLevel;
import com.calterix.android.maps.MapView;
import com.calterix.android.meplan.R;

import java.util.ArrayList;

public class MapLevelsCtrl extends LinearLayout {
    /**
     * Both id arrays have six entries and every loop runs to 6, so a building's levels past the
     * sixth get no row.
     */
    private final int [] paddingCtrlIDs = {
            R.id.padding1Ctrl,
            R.id.padding2Ctrl,
            R.id.padding3Ctrl,
            R.id.padding4Ctrl,
            R.id.padding5Ctrl,
            R.id.padding6Ctrl
    };
    private final int [] levelCtrlIDs = {
            R.id.level1Ctrl,
            R.id.level2Ctrl,
            R.id.level3Ctrl,
            R.id.level4Ctrl,
            R.id.level5Ctrl,
            R.id.level6Ctrl
    };
    private ArrayList<LinearLayout> paddingCtrls;
    private ArrayList<TextView> textLevels;
    private ArrayList<LinearLayout> layoutLevels;
    private MapView mapView;
    private int activeLevel = 0;
    /**
     * Starts false, so the control stays hidden until a sync reports a zoom above 16.
     */
    private boolean isZoomLevelOkay = false;
    private boolean isNearbyLocationOkay = true;
    private MapBuilding building;

    public MapLevelsCtrl(Context context) {
        super(context);
    }

    public MapLevelsCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView getMapView() {
        return mapView;
    }

    public void setMapView(MapView value) {
        this.mapView = value;
    }

    /**
     * Hides the whole control unless zoom, nearby and building checks pass and the building has at
     * least two levels. Otherwise row i shows level i's name and stores its level number in the
     * tags of both the label and the row. For example, with three levels, rows 1 to 3 show and
     * rows 4 to 6 and their padding are set to GONE.
     */
    protected void updateLabels() {
        MapBuilding mapBuilding = mapView.getBuilding();

        boolean useLevelCtrl = isZoomLevelOkay && isNearbyLocationOkay && (mapBuilding != null);

        if (useLevelCtrl)
        {
            if (mapBuilding.getLevels().size() <= 1)
            {
                this.setVisibility(View.GONE);
            }
            else
            {
                this.setVisibility(View.VISIBLE);

                for (int ind = 0; ind < 6; ind++) {
                    LinearLayout paddingCtrl = paddingCtrls.get(ind);
                    LinearLayout layoutLevel = (LinearLayout)findViewById(levelCtrlIDs[ind]);
                    TextView textLevel = (TextView)layoutLevel.findViewById(R.id.textLevel);
                    if (ind < mapBuilding.getLevels().size()) {
                        MapLevel level = mapBuilding.getLevels().get(ind);

                        layoutLevel.setVisibility(View.VISIBLE);
                        paddingCtrl.setVisibility(View.VISIBLE);
                        textLevel.setText(level.getName());
                        textLevel.setTag(level.getLevel());
                        layoutLevel.setTag(level.getLevel());
                    }
                    else
                    {
                        layoutLevel.setVisibility(View.GONE);
                        paddingCtrl.setVisibility(View.GONE);
                    }
                }
            }
        }
        else
        {
            this.setVisibility(View.GONE);
        }
    }

    /**
     * Child views exist only after inflation, so the row lists are filled here. Each row's click
     * reads the level number that updateLabels put in its tag, sets that level on the map and
     * posts a redraw.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        textLevels = new ArrayList<TextView>();
        layoutLevels = new ArrayList<LinearLayout>();
        paddingCtrls = new ArrayList<LinearLayout>();
        for (int ind = 0; ind < 6; ind++)
        {
            paddingCtrls.add((LinearLayout)findViewById(paddingCtrlIDs[ind]));
            LinearLayout layoutLevel = (LinearLayout)findViewById(levelCtrlIDs[ind]);
            layoutLevel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int lev = (int)view.getTag();
                    mapView.setLevel(lev);
                    mapView.postInvalidate();
                }
            });
            layoutLevels.add(layoutLevel);
            TextView textLevel = (TextView)layoutLevel.findViewById(R.id.textLevel);
            textLevels.add(textLevel);
        }
        this.setVisibility(View.GONE);
    }

    /**
     * Rows whose tag matches the active level get white text on a dark background, and the others
     * get grey text on a light background. Views that have never been tagged are skipped.
     */
    protected void updateColors() {
        for (TextView textLevel : textLevels)
        {
            if (textLevel.getTag() != null)
            {
                int l = (int)textLevel.getTag();
                if (l == this.activeLevel)
                    textLevel.setTextColor(Color.argb(255, 255, 255, 255));
                else
                    textLevel.setTextColor(Color.argb(255, 137, 137, 137));
            }
        }
        for (LinearLayout layoutLevel : layoutLevels)
        {
            if (layoutLevel.getTag() != null)
            {
                int l = (int)layoutLevel.getTag();
                if (l == this.activeLevel)
                    layoutLevel.setBackgroundColor(Color.argb(255, 102, 102, 102));
                else
                    layoutLevel.setBackgroundColor(Color.argb(255, 244, 244, 244));
            }
        }
    }

    /**
     * Like the setters below, it compares first, so repeated syncs with unchanged values do no
     * redraw work.
     */
    private void setActiveLevel(int activeLevel) {
        if (activeLevel != this.activeLevel) {
            this.activeLevel = activeLevel;
            updateColors();
        }
    }
    private void setZoomLevelOkay(boolean value) {
        if (isZoomLevelOkay != value) {
            isZoomLevelOkay = value;
            updateLabels();
            updateColors();
        }
    }
    private void setNearbyLocationOkay(boolean value) {
        if (isNearbyLocationOkay != value) {
            isNearbyLocationOkay = value;
            updateLabels();
            updateColors();
        }
    }
    private void setBuilding(MapBuilding value) {
        if (building != value) {
            building = value;
            updateLabels();
            updateColors();
        }
    }

    /**
     * The zoom must exceed 16: 17 allows the control, 16 hides it. The active level is applied
     * last so the colours match the labels just rebuilt. updateLabels uses the mapView field from
     * setMapView, not this parameter.
     */
    public void syncWithMap(MapView mapView) {
        MapBuilding mapBuilding = mapView.getBuilding();

        setZoomLevelOkay(mapView.getZoomLevel() > 16);
        setNearbyLocationOkay(mapBuilding != null);
        setBuilding(mapBuilding);

        setActiveLevel(mapView.getLevel());
    }

    public int getActiveLevel() {
        return activeLevel;
    }
}
