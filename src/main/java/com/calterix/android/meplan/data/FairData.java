/*
 * Loads and holds the fair's map data as one shared instance that a new load replaces. The
 * constructor starts a location provider. Its first item fixes the search centre and the language
 * suffix, then three more providers (POIs, categories, stand areas) are built and started over a
 * small box around that centre. Each callback sets a per-provider "called back" flag and a
 * "loaded" flag before calling onCallBack. onCallBack reports an error to the delegate, or, once
 * all three later providers have answered successfully, computes favourites and reports success.
 * onPOIs, onCategories and onStandAreas rebuild the public lists and maps from each batch by KIND,
 * and the static colour getters read the current instance's appConfig.
 */
package com.calterix.android.meplan.data;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;

import com.calterix.android.geoitems.GeoAreaItem;
import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoItemProvider;
import com.calterix.android.geoitems.GeoPoint;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.geoitems.IGeoItemProviderCallback;
import com.calterix.android.meplan.favorites.FavoriteTools;
import com.calterix.android.routes.LandmarkPOI;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.TreeMap;
import java.util.UUID;

public class FairData
{
	/**
	 * The shared instance, null until createAndGetInstance first runs; getInstance and the static
	 * colour getters read it.
	 */
	private static FairData instance;
	
	private static final String MEPLAN_UID = "00000000-0000-0000-0000-000000000000";
	
	/**
	 * Every item of the last POI batch keyed by UID, whatever its KIND; a later item with the same
	 * UID overwrites an earlier one.
	 */
	public TreeMap<UUID, GeoItem> geoItemByUID = new TreeMap<UUID, GeoItem>();
	/**
	 * Filled with the same items as geoItemByUID in onPOIs.
	 */
	public TreeMap<UUID, GeoItem> poiByUID = new TreeMap<UUID, GeoItem>();
	
	public ArrayList<GeoItem> exhibitors = new ArrayList<GeoItem>();
	public ArrayList<GeoItem> stands = new ArrayList<GeoItem>();
	public ArrayList<GeoItem> events = new ArrayList<GeoItem>();
	public ArrayList<GeoItem> eventPositions = new ArrayList<GeoItem>();
	public ArrayList<GeoItem> news = new ArrayList<GeoItem>();
	public ArrayList<GeoItem> meplanPOIs = new ArrayList<GeoItem>();
	
	public ArrayList<GeoItem> railwayStations = new ArrayList<GeoItem>();
	public ArrayList<GeoItem> categories1 = new ArrayList<GeoItem>();
	public ArrayList<GeoItem> categories2 = new ArrayList<GeoItem>();
	public ArrayList<LandmarkPOI> landmarkPOIs = new ArrayList<LandmarkPOI>();
	public ArrayList<GeoItem> pictures = new ArrayList<GeoItem>();
	public ArrayList<GeoItem> lifts = new ArrayList<GeoItem>();
	public ArrayList<GeoItem> stairs = new ArrayList<GeoItem>();
	public ArrayList<GeoItem> escalators = new ArrayList<GeoItem>();
	public ArrayList<GeoItem> buildings = new ArrayList<GeoItem>();
	public ArrayList<GeoItem> guidedTours = new ArrayList<GeoItem>();
	public ArrayList<GeoItem> advertisements = new ArrayList<GeoItem>();
	public ArrayList<GeoItem> conferences = new ArrayList<GeoItem>();
	
	/**
	 * Stand area shapes keyed by their ID property, rebuilt by onStandAreas.
	 */
	public TreeMap<String, GeoAreaItem> standAreasByID = new TreeMap<String, GeoAreaItem>();
	/**
	 * Localized texts from MEPLAN_LOCALIZATION items, NAME mapped to VALUE; a repeated NAME keeps
	 * the last VALUE.
	 */
	public TreeMap<String, String> stringsByKey = new TreeMap<String, String>();
	
	// Sammel-Listen
	public ArrayList<GeoItem> destinations = new ArrayList<GeoItem>();
	public ArrayList<GeoItem> teasers = new ArrayList<GeoItem>();
	public ArrayList<GeoItem> visitorInfos = new ArrayList<GeoItem>();
	
	// Location
	public GeoPosItem location;
	
	// Konfiguration der App
	public GeoItem appConfig = new GeoItem();	
	
	// Merkliste
	public ArrayList<GeoItem> favorites = new ArrayList<GeoItem>();
	
	/**
	 * Passed to every provider and to FavoriteTools.load.
	 */
	private final Activity activity;
	
	// Providers
	private GeoItemProvider geoItemsProviderForLocation;
	
	private GeoItemProvider geoItemsProviderForPOIs;
	
	private GeoItemProvider geoItemsProviderForCategories;
	private GeoItemProvider geoItemsProviderForStands;
	
	/**
	 * Taken from the location item's position in setLocation; the three later providers search a
	 * box around it.
	 */
	private GeoPoint centre;
	
	/**
	 * The two flags per provider differ: CalledBack means the provider answered at all, Loaded
	 * means it answered with usable data. Both are cleared when the provider starts.
	 */
	private boolean providerForLocationLoaded;
	private boolean providerForLocationCalledBack;
	
	private boolean providerForPOIsLoaded;
	private boolean providerForPOIsCalledBack;
	
	private boolean providerForCategoriesLoaded;
	private boolean providerForCategoriesCalledBack;
	
	private boolean providerForStandsLoaded;
	private boolean providerForStandsCalledBack;
	
	/**
	 * Returns null before the first createAndGetInstance call.
	 */
	public static FairData getInstance()
	{
		return instance;
	}
	
	/**
	 * (Re)create instance (provokes loading of data).
	 */
	public static FairData createAndGetInstance(Activity activity)
	{
		// stop providers
		if (instance != null)
		{
			// Stops the old loads, so the old instance's providers stop feeding it data.
			instance.stopProviders();
			// remove delegate from old instance to prevent further callbacks
			instance.delegate = null;
		}	
		
		// The constructor starts loading at once, so the caller should set a delegate right after
		// this returns; any callback that reaches onCallBack while the delegate is null is
		// dropped.
		instance = new FairData(activity);
		
		return instance;
	}
	
	/**
	 * Builds only the location provider here; the other three need the location's position and
	 * languages, so setLocation creates them.
	 */
	private FairData(Activity activity)
	{
		this.activity = activity;	
		
		// Location-Provider
		geoItemsProviderForLocation = new GeoItemProvider(activity, MEPLAN_UID, "LOCATION", new int[]
		{
		    				1
		}, new IGeoItemProviderCallback()
		{
			
			@Override
			public void onFinished() {
			}
			
			// Only the first item is used, and it must be a GeoPosItem or the cast throws.
			@Override
			public void OnLoaded(ArrayList<GeoItem> items)
			{
				// An empty result is reported as an error, since there is no location to start the
				// other providers from.
				if (items.size() == 0)
				{
					OnError();
					return;
				}
				// Flags are set before setLocation so that the onCallBack call below sees the
				// location as loaded; at that point the other three CalledBack flags are still
				// false, so nothing is reported yet.
				providerForLocationLoaded = true;
				providerForLocationCalledBack = true;
				setLocation((GeoPosItem) items.get(0));
				onCallBack();
			}
			
			@Override
			public void OnError()
			{
				// A failed or cancelled location load leaves the other providers unbuilt, and
				// onCallBack reports the error right away.
				providerForLocationLoaded = false;
				providerForLocationCalledBack = true;
				onCallBack();
			}
			
			@Override
			public void OnCancel()
			{
				providerForLocationLoaded = false;
				providerForLocationCalledBack = true;
				onCallBack();
			}
		});
		
		// Start loading
		startProviderForLocation();
	}
	
	
	private IFairDataDelegate delegate;
	public IFairDataDelegate getDelegate()
	{
		return delegate;
	}
	public void setDelegate(IFairDataDelegate delegate)
	{
		this.delegate = delegate;
	}
	public GeoPosItem getLocation()
	{
		return location;
	}
    
    /**
     * Reads LANDMARKPOINTS as an XmlPosCollection and adds one LandmarkPOI per position, tagged
     * with the item's UID and NAME; an item with two positions adds two entries. Missing or empty
     * text adds none.
     */
    protected void addLandmarkPOIs(GeoItem item)
    {
    	String s = item.getProperty("LANDMARKPOINTS");
    	if (s == null || s.length() == 0) return;
    	
    	XmlPosCollection xmlPosCollection = new XmlPosCollection(s);
    	for (XmlPos xmlPos : xmlPosCollection)
    	{
    		double lat = xmlPos.Latitude;
    		double lon = xmlPos.Longitude;
    		int level = xmlPos.Level;
    		
    		String name = item.getProperty("NAME");
    		
    		LandmarkPOI landmarkPOI = new LandmarkPOI(lat, lon, level, item.getUid(), name, "NAME");
    		
    		landmarkPOIs.add(landmarkPOI);
    	}
    }	
	
	
	/**
	 * Picks the language suffix from the location item. Example: LCIDS "deu;eng" gives the set
	 * {DEU, ENG}. If the device's ISO3 language is "eng", it becomes "ENG", which is in the set,
	 * so the layers are "POIS-ENG" and "CATEGORIES-ENG". A language outside the set leaves the
	 * plain names. The stand area layer never gets a suffix.
	 */
	protected void setLocation(GeoPosItem val)
	{
		location = val;
		centre = location.getPos();
		// Providers starten
        String[] lcids = val.getProperty("LCIDS").split(";"); //$NON-NLS-1$
        HashSet<String> validLCIDs = new HashSet<String>();
        for (String lcid: lcids)
        {
            validLCIDs.add(lcid.toUpperCase());
        }
        
        String lcidExt = ""; //$NON-NLS-1$
        String lcid = Locale.getDefault().getISO3Language().toUpperCase();
        if (validLCIDs.contains(lcid))
        {
            lcidExt += "-" + lcid; //$NON-NLS-1$
        }
        
        // GeoItem - Provider für POIS
        geoItemsProviderForPOIs = new GeoItemProvider(activity, MEPLAN_UID, "POIS" + lcidExt, new int[] //$NON-NLS-1$
                {
                    1, 15
                }, new IGeoItemProviderCallback()
                {
                    
                    @Override
                    public void OnCancel()
                    {
                		providerForPOIsLoaded = false;
                		providerForPOIsCalledBack = true;
                		onCallBack();
                    }
                    
                    @Override
                    public void OnError()
                    {
                		providerForPOIsLoaded = false;
                		providerForPOIsCalledBack = true;
                		onCallBack();
                    }
                    
                    @Override
                    public void OnLoaded(ArrayList<GeoItem> items)
                    {
                        // The lists are rebuilt before the flags are set and onCallBack runs, so a
                        // delegate told of success sees the new data.
                        onPOIs(items);
                		providerForPOIsLoaded = true;
                		providerForPOIsCalledBack = true;
                        onCallBack();
                    }

					@Override
					public void onFinished() {
					}
                });
        
        // GeoItem - Provider für Kategorien
        geoItemsProviderForCategories = new GeoItemProvider(activity, MEPLAN_UID, "CATEGORIES" + lcidExt, new int[] //$NON-NLS-1$
                {
                    12
                }, new IGeoItemProviderCallback()
                {
                    
                    @Override
                    public void OnCancel()
                    {
                		providerForCategoriesLoaded = false;
                		providerForCategoriesCalledBack = true;
                		onCallBack();
                    }
                    
                    @Override
                    public void OnError()
                    {
                		providerForCategoriesLoaded = false;
                		providerForCategoriesCalledBack = true;
                		onCallBack();
                    }
                    
                    @Override
                    public void OnLoaded(ArrayList<GeoItem> items)
                    {
                        onCategories(items);
                		providerForCategoriesLoaded = true;
                		providerForCategoriesCalledBack = true;
                        onCallBack();
                    }

					@Override
					public void onFinished() {
					}
                });
        
        // GeoItem - Provider für StandAreas
        geoItemsProviderForStands = new GeoItemProvider(activity, MEPLAN_UID, "MEPLAN_STANDAREA", new int[] //$NON-NLS-1$
                {
                    12
                }, new IGeoItemProviderCallback()
                {
                    
                    @Override
                    public void OnCancel()
                    {
                		providerForStandsLoaded = false;
                		providerForStandsCalledBack = true;
                		onCallBack();
                    }
                    
                    @Override
                    public void OnError()
                    {
                		providerForStandsLoaded = false;
                		providerForStandsCalledBack = true;
                		onCallBack();
                    }
                    
                    @Override
                    public void OnLoaded(ArrayList<GeoItem> items)
                    {
                        onStandAreas(items);
                		providerForStandsLoaded = true;
                		providerForStandsCalledBack = true;
                		onCallBack();
                    }

					@Override
					public void onFinished() {
					}
                });
        // start loading
		startProvidersForPOIsCategoriesStands();
	}
	
	/**
	 * Requests the location layer over the widest box, using the same argument order as the POI
	 * box below. Both flags are cleared first so a stale answer can't count.
	 */
	public void startProviderForLocation()
	{
		if (geoItemsProviderForLocation != null)
		{
			providerForLocationCalledBack = false;
			providerForLocationLoaded = false;
			geoItemsProviderForLocation.start(180, -180, -180, 180);
		}
	}
	
	/**
	 * Needs centre and all three providers, so it is valid only after setLocation. All six flags
	 * are cleared before any start, so onCallBack waits for three fresh answers. Each box spans
	 * 0.01 degrees on each side: a centre of 50.0, 8.0 gives 50.01, 7.99, 49.99, 8.01.
	 */
	public void startProvidersForPOIsCategoriesStands()
	{
		providerForPOIsCalledBack = false;
		providerForCategoriesCalledBack = false;
		providerForStandsCalledBack = false;
		// set not loaded
		providerForPOIsLoaded = false;
		providerForCategoriesLoaded = false;
		providerForStandsLoaded = false;
		geoItemsProviderForPOIs.start(centre.getLatitude() + 0.01, centre.getLongitude() - 0.01, centre.getLatitude() - 0.01, centre.getLongitude() + 0.01);
		geoItemsProviderForCategories.start(centre.getLatitude() + 0.01, centre.getLongitude() - 0.01, centre.getLatitude() - 0.01, centre.getLongitude() + 0.01);
		geoItemsProviderForStands.start(centre.getLatitude() + 0.01, centre.getLongitude() - 0.01, centre.getLatitude() - 0.01, centre.getLongitude() + 0.01);
	}
	
	public double distanceTo(double lat, double lon)
	{
		return 0;
	}
	
	/**
	 * Searches stands only, matching NAME case-insensitively; the first match wins, and null means
	 * no stand matched.
	 */
	public GeoItem findLocationByName(String name)
	{
		for (GeoItem geoItem : stands)
		{
			if (geoItem.getProperty("NAME").equalsIgnoreCase(name))
			{
				return geoItem;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the first item whose KIND is MEPLAN_APPCONFIG, ignoring case. Without one, it
	 * returns an empty GeoItem, so appConfig is not null after onPOIs and the colour getters fall
	 * back to their defaults.
	 */
	protected GeoItem getAppConfig(ArrayList<GeoItem> items)
	{
		for (GeoItem geoItem : items)
		{
			String kind = geoItem.getProperty("KIND");
			if (kind == null) kind = "";
			if (kind.equalsIgnoreCase("MEPLAN_APPCONFIG"))
			{
				return geoItem;
			}
		}
		
		// missing
		return new GeoItem();
	}
	
	/**
	 * Every POI list and map is replaced by a new object rather than cleared, so code still
	 * holding an old list keeps the old contents. Category and stand area data are untouched here
	 * because their own providers fill them.
	 */
	protected void onPOIs(ArrayList<GeoItem> items)
	{
        // Listen fuellen
        exhibitors = new ArrayList<GeoItem>();
        events = new ArrayList<GeoItem>();
        stands = new ArrayList<GeoItem>();
        railwayStations = new ArrayList<GeoItem>();
        geoItemByUID = new TreeMap<UUID, GeoItem>();
        news = new ArrayList<GeoItem>();
        meplanPOIs = new ArrayList<GeoItem>();
        buildings = new ArrayList<GeoItem>();
        eventPositions = new ArrayList<GeoItem>();
        poiByUID = new TreeMap<UUID, GeoItem>();
        visitorInfos = new ArrayList<GeoItem>();
        guidedTours = new ArrayList<GeoItem>();
        advertisements = new ArrayList<GeoItem>();
        appConfig = getAppConfig(items);
        stringsByKey = new TreeMap<String, String>();
        destinations = new ArrayList<GeoItem>();
        teasers = new ArrayList<GeoItem>();
        pictures = new ArrayList<GeoItem>();
        conferences = new ArrayList<GeoItem>();
        landmarkPOIs = new ArrayList<LandmarkPOI>();
        
        // Zero marks the cached colours as unread, so the next getPrimaryColor or getFontColor
        // call re-reads them from the new appConfig.
        primaryColor = 0;
        fontColor = 0;
        
        for (GeoItem geoItem : items)
        {
        	geoItem.getProperty("KIND");
        }
        
        for (GeoItem geoItem : items)
        {
            String kind = geoItem.getProperty("KIND");
            geoItem.getProperty("NAME");
            if (kind == null)
            {
                kind = ""; //$NON-NLS-1$
            }
            kind = kind.toUpperCase();
            
            // Before any KIND check, every item goes into both UID maps and is scanned for
            // landmark points, so unknown kinds still appear there.
            geoItemByUID.put(geoItem.getUid(), geoItem);
            addLandmarkPOIs(geoItem);
            
            	
            // KIND registrieren
            // und Liste regristrieren
            poiByUID.put(geoItem.getUid(), geoItem);

            if (kind.equalsIgnoreCase("MEPLAN_STAND"))
            {
                // SORTNAME prefixes the stand name: NAME "A12" becomes "Stand A12".
                geoItem.addProperty("SORTNAME", "Stand " + geoItem.getProperty("NAME"));
                stands.add(geoItem);
            }
            else if (kind.equalsIgnoreCase("MEPLAN_TEASER"))
            {
            	teasers.add(geoItem);
            	continue;
            }
            else if (kind.equalsIgnoreCase("MEPLAN_NEWS"))
            {
                news.add(geoItem);
            }
            else if (kind.equalsIgnoreCase("MEPLAN_EXHIBITOR"))
            {
                exhibitors.add(geoItem);
            }
            else if (kind.equalsIgnoreCase("MEPLAN_POI"))
            {
                meplanPOIs.add(geoItem);
            }
            else if (kind.equalsIgnoreCase("MEPLAN_VISITORINFO"))
            {
                visitorInfos.add(geoItem);
            }
            else if (kind.equalsIgnoreCase("MEPLAN_ADV"))
            {
            	advertisements.add(geoItem);
            }
            else if (kind.equalsIgnoreCase("BUILDING"))
            {
                buildings.add(geoItem);
            }
            else if (kind.equalsIgnoreCase("MEPLAN_EVENT"))
            {
            	events.add(geoItem);
            }
            else if (kind.equalsIgnoreCase("MEPLAN_EVENT_POS"))
            {
            	eventPositions.add(geoItem);
            }            
            else if (kind.equalsIgnoreCase("MEPLAN_GUIDEDTOUR"))
            {
            	guidedTours.add(geoItem);
            }
            else if (kind.equalsIgnoreCase("RAILWAY_STATION"))
            {
                // Bahnhof
                railwayStations.add(geoItem);
            }
            else if (kind.equalsIgnoreCase("PICTURE"))
            {
                // Bild
                pictures.add(geoItem);
            }
            else if (kind.equalsIgnoreCase("MEPLAN_SESSIONS"))
            {
            	conferences.add(geoItem);
            }
            else if (kind.equalsIgnoreCase("MEPLAN_LOCALIZATION"))
            {
            	// String für übersetzung
            	String key = geoItem.getProperty("NAME");
            	String val = geoItem.getProperty("VALUE");;
            	
            	stringsByKey.put(key, val);
            }
            else if (kind.equalsIgnoreCase("STAIRS"))
            {
            	// nicht verwendet
            }
        }
        // al GeoItems, die in eine Liste gehöeren, der Sammel-Liste
        // hinzufügen
        destinations.addAll(exhibitors);
        // destinations holds exhibitors, then events, then meplanPOIs in that order. Stands, news
        // and the other kinds are not included.
        destinations.addAll(events);
        destinations.addAll(meplanPOIs);
	}

	/**
	 * Runs once POIs, categories and stands have all loaded, so saved and preselected favourites of
	 * either layer are the loaded items.
	 */
	protected void onFavorites()
	{
    	// Merkliste
    	favorites = FavoriteTools.load(activity);
    	
    	// Ohne gespeicherte Merkliste werden die Merkelemente
    	// über vorgegebene Properties bestimmt
    	if (favorites == null)
    	{
        	// No saved list was found, so favourites are taken from PRESELECTED-FAVORITE.
        	favorites = new ArrayList<GeoItem>();
        	
        	// Preselected favourites are added in this order: exhibitors, events, categories1,
        	// categories2. That is why this runs only after all three later providers have loaded.
        	for (GeoItem geoItem : exhibitors)
        	{
        		if (isPreselectedFavorite(geoItem))
        		{
        			favorites.add(geoItem);
        		}
        	}
        	
        	for (GeoItem geoItem : events)
        	{
        		if (isPreselectedFavorite(geoItem))
        		{
        			favorites.add(geoItem);
        		}
        	}
        	
        	for (GeoItem geoItem : categories1)
        	{
        		if (isPreselectedFavorite(geoItem))
        		{
        			favorites.add(geoItem);
        		}
        	}
        	
        	for (GeoItem geoItem : categories2)
        	{
        		if (isPreselectedFavorite(geoItem))
        		{
        			favorites.add(geoItem);
        		}
        	}
    	}
	}
	
	
	/**
	 * True only when PRESELECTED-FAVORITE exists and equals "TRUE" ignoring case: "true" gives
	 * true, while "yes" or "1" gives false.
	 */
	protected boolean isPreselectedFavorite(GeoItem geoItem)
	{
		if (!geoItem.hasProperty("PRESELECTED-FAVORITE"))
		{
			return false;
		}
		else if (geoItem.getProperty("PRESELECTED-FAVORITE").equalsIgnoreCase("TRUE"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Every item is cast to GeoAreaItem, so the stand area layer must deliver area items.
	 */
	protected void onStandAreas(ArrayList<GeoItem> items)
	{
		// ID ist der Schlüssel, der erste Eintrag je ID wird übernommen
		standAreasByID = new TreeMap<String, GeoAreaItem>();
		
		for (GeoItem geoItem : items)
		{
			String standID = geoItem.getProperty("ID");
			
			if (!standAreasByID.containsKey(standID))
			{
				// With the check above, a duplicate ID keeps its first area and later ones are
				// dropped.
				standAreasByID.put(standID, (GeoAreaItem) geoItem);
			}
		}
	}
	
	/**
	 * Splits the category batch into the two index lists by KIND. Any other kind, including a
	 * missing one, is only logged and dropped.
	 */
	protected void onCategories(ArrayList<GeoItem> items)
	{
        // Listen fuellen
		categories1 = new ArrayList<GeoItem>();
		categories2 = new ArrayList<GeoItem>();
		
		for (GeoItem geoItem : items)
		{
			String kind = geoItem.getProperty("KIND");
			geoItem.getProperty("NAME");
            if (kind == null)
            {
                kind = ""; //$NON-NLS-1$
            }
			if (kind.equalsIgnoreCase("MEPLAN_CATEGORYINDEX1"))
			{
				categories1.add(geoItem);
			}
			else if (kind.equalsIgnoreCase("MEPLAN_CATEGORYINDEX2"))
			{
				categories2.add(geoItem);
			}
			else
			{
				Log.d("MSG", "not found: " + kind);
			}
		}
	}
	
	
	/**
	 * True only when all four providers last answered with data. Each start clears its flags, so
	 * this is false again while a reload runs.
	 */
	public boolean isLoaded()
	{
		return providerForLocationLoaded &&
				providerForPOIsLoaded &&
				providerForCategoriesLoaded &&
				providerForStandsLoaded;
	}
	
	/**
	 * Checks a location failure first, since it blocks everything. Otherwise it waits until POIs,
	 * categories and stands have all answered. Success needs all three loaded, and one failed
	 * answer among them makes the whole load an error. Nothing happens while answers are
	 * outstanding or no delegate is set.
	 */
	private void onCallBack()
	{
		if (delegate == null) return;
		
		if (providerForLocationCalledBack && !providerForLocationLoaded)
		{
			Log.w("FairData", "onCallBack providerForLocation not loaded");
			delegate.onFairDataError();
		}
		else if (providerForPOIsCalledBack && providerForCategoriesCalledBack && providerForStandsCalledBack )
		{
			if (providerForPOIsLoaded && providerForCategoriesLoaded && providerForStandsLoaded)
			{
				// Favourites are computed before the delegate hears of success, so its handler can
				// use them.
				onFavorites();
				delegate.onFairDataLoaded();
			}
			else
			{
				Log.w("FairData", "other providers - onError " +
						"- providerForLocationLoaded " + providerForLocationLoaded +
						", providerForPOIsLoaded " + providerForPOIsLoaded +
						", providerForCategoriesLoaded " + providerForCategoriesLoaded +
						", providerForStandsLoaded " + providerForStandsLoaded +
						", providerForPOIsCalledBack " + providerForPOIsCalledBack +
						", geoItemsProviderForPOIs " + geoItemsProviderForPOIs);
				delegate.onFairDataError();
			}
		}
	}
	
	/**
	 * Caches the colour in a static field, with 0 meaning not yet read. A parsed colour from
	 * Color.rgb has full alpha and so is never 0, and the fallback blue isn't 0 either, so one
	 * read fills the cache until onPOIs resets it.
	 */
	public static int getPrimaryColor()
	{
		if (primaryColor == 0)
		{
			primaryColor = getColorFromAppConfig("PRIMARY-COLOR", Color.BLUE);
		}
		return primaryColor;
	}
	
	public static int getFontColor()
	{
		if (fontColor == 0)
		{
			fontColor = getColorFromAppConfig("FONT-COLOR", Color.WHITE);
		}
		return fontColor;
	}
	
	/**
	 * Unlike getFontColor, this re-reads appConfig on every call and does not use the cache.
	 */
	public static boolean isFontColorWhite()
	{
		return getColorFromAppConfig("FONT-COLOR", Color.WHITE) == Color.WHITE;
	}
	
	private static int primaryColor = 0;
	private static int fontColor = 0;
	
	/**
	 * Parses a semicolon-separated value whose fields 1 to 3 are red, green and blue; field 0 is
	 * not read. "X;255;128;0" gives rgb(255,128,0). With no instance, no property or an empty
	 * value, it returns initColor. If there are too few fields or a number is bad, it logs the
	 * error and returns initColor.
	 */
	private static int getColorFromAppConfig(final String name, final int initColor)
	{
		int c = initColor;
		if (instance != null && instance.appConfig != null)
		{
			String colorStr = instance.appConfig.getProperty(name);
			if (colorStr == null || colorStr.length() == 0) return c;

			try
			{
				String[] colorArr = colorStr.split(";");
				c = Color.rgb(Integer.parseInt(colorArr[1]), Integer.parseInt(colorArr[2]), Integer.parseInt(colorArr[3]));
			}
			catch (Throwable t)
			{
				Log.e("FairData", "getBrandColor throwable", t);
			}
		}
		return c;
	}
	
	/**
	 * The null checks cover instances whose location never loaded, where only the location
	 * provider exists.
	 */
	private void stopProviders()
	{
		if (geoItemsProviderForLocation != null)
		{
			geoItemsProviderForLocation.stop();
		}
		if (geoItemsProviderForPOIs != null)
		{
			geoItemsProviderForPOIs.stop();
		}
		if (geoItemsProviderForCategories != null)
		{
			geoItemsProviderForCategories.stop();
		}
		if (geoItemsProviderForStands != null)
		{
			geoItemsProviderForStands.stop();
		}
	}
}
