package com.bridelor.core.loctrk;

import com.bridelor.core.common.PersistentEnum;

import java.util.Locale;

/**
 * How a location is written into a text. Persistent values are stored in settings and in the
 * database, so existing numbers must not change.
 */
public enum LocTrkLocationRepresent implements PersistentEnum {

	ONLY_COORDINATES(0),
	GOOGLE_MAPS_LINK(4),
	YANDEX_MAPS_LINK(6);

	private static final String GOOGLE_MAPS_URL = "http://maps.google.com/maps?q=";
	private static final String YANDEX_MAPS_URL = "http://maps.yandex.ru/";
	/**
	 * Zoom 16 shows a few streets around the point.
	 */
	private static final int YANDEX_MAPS_ZOOM = 16;

	private final int mPersistentValue;

	private LocTrkLocationRepresent(int persistentValue) {
		mPersistentValue = persistentValue;
	}

	@Override
	public int getPersistentValue() {
		return mPersistentValue;
	}

	/**
	 * Degrees with 6 decimals (about 0.1 m) and a dot as decimal separator whatever the device
	 * locale, e.g. "55.755826,37.617300".
	 */
	private static String formatPair(double first, double second) {
		return String.format(Locale.US, "%.6f,%.6f", first, second);
	}

	/**
	 * Coordinates only: "lat,lon". Google Maps takes "lat,lon" in q; Yandex Maps takes "lon,lat"
	 * in ll (map centre) and pt (marker).
	 */
	public String getString(LocTrkLocation location) {
		String latLon = formatPair(location.getLatitude(), location.getLongitude());
		switch (this) {
			case GOOGLE_MAPS_LINK:
				return GOOGLE_MAPS_URL + latLon;
			case YANDEX_MAPS_LINK:
				String lonLat = formatPair(location.getLongitude(), location.getLatitude());
				return YANDEX_MAPS_URL + "?ll=" + lonLat + "&pt=" + lonLat + "&z=" + YANDEX_MAPS_ZOOM;
			case ONLY_COORDINATES:
			default:
				return latLon;
		}
	}

	/**
	 * Returns null for an unknown value, and callers receive that null.
	 */
	public static final LocTrkLocationRepresent valueOf(int persistentValue) {
		for (LocTrkLocationRepresent item : values()) {
			if (item.getPersistentValue() == persistentValue) {
				return item;
			}
		}
		return null;
	}

}
