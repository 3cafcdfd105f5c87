package com.hp.newsstand.model;

import com.google.gson.annotations.SerializedName;
import com.hp.newsstand.util.TimezoneUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class App implements Serializable {

	public static final int MAXIMUM_RATING_VALUE = 9999999;
	/**
	 * Serial version uid
	 */
	private static final long serialVersionUID = -2755508884858519947L;
	/**
	 * Application id used to identify the application
	 */
	@SerializedName(value = "appid")
	private String appId;
	/**
	 * Indicates if the application comes from the printer
	 */
	private String printerId;
	/**
	 * The application version
	 */
	@SerializedName(value = "appversion")
	private String appVersion;
	/**
	 * The application revision
	 */
	@SerializedName(value = "apprevision")
	private String appRevision;
	/**
	 * The total of rates
	 */
	private String rateCount;
	/**
	 * The average rating among all rates
	 */
	private String rate;
	/**
	 * The application icon
	 */
	private String icon;
	/**
	 * Name of the application
	 */
	private String name;
	/**
	 * Short name of the application
	 */
	@SerializedName(value = "short_name")
	private String shortName;
	@SerializedName(value = "installed")
	private boolean installed;
	@SerializedName(value = "paused")
	private boolean paused;
	/**
	 * The paused date can arrive under either "paused_date" or "pausedUntil". getPausedDate
	 * prefers the first and falls back to the second.
	 */
	@SerializedName(value = "paused_date")
	private String pausedDate;
	@SerializedName(value = "pausedUntil")
	private String pausedUntil;
	private String id;
	@SerializedName(value = "subscribed")
	private boolean subscribed;
	@SerializedName(value = "compatible")
	private boolean compatible;
	@SerializedName(value = "long_description")
	private String longDescription;
	@SerializedName(value = "timezone")
	private String timezone;
	@SerializedName(value = "offset")
	private int offset;
	/**
	 * Sample images of the application
	 */
	private String sample1, sample2, sample3, sample4;

	@SerializedName("publication_id")
	private String publicationId;
	@SerializedName("subscription_id")
	private String subscriptionId;
	@SerializedName("publication")
	private Publication publication;
	@SerializedName("subscription")
	Subscription subscription;

	/**
	 * Constructor with parameters
	 * 
	 * @param name The application name;
	 * @param id The application id;
	 */
	public App(final String name, final String id) {
		this();
		this.name = name;
		this.id = id;
	}

	/**
	 * Default Constructor
	 */
	public App() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getShortName() {
		return shortName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(final String appVersion) {
		this.appVersion = appVersion;
	}

	public String getRateCount() {
		return rateCount;
	}

	public void setRateCount(final String rateCount) {
		this.rateCount = rateCount;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(final String rate) {
		this.rate = rate;
	}

	public String getAppRevision() {
		return appRevision;
	}

	public void setAppRevision(final String appRevision) {
		this.appRevision = appRevision;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(final String appId) {
		this.appId = appId;
	}

	public String getId() {
		return id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(final String icon) {
		this.icon = icon;
	}

	public String getPrinterId() {
		return printerId;
	}

	public void setPrinterId(final String printerId) {
		this.printerId = printerId;
	}

	public boolean getSubscribed() {
		return subscribed;
	}

	public void setSubscribed(final boolean subscribed) {
		this.subscribed = subscribed;
	}

	public void setPaused(final boolean isPaused) {
		paused = isPaused;
	}

	public String getLongDescription() {
		return longDescription;
	}

	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}

	public String getTimezone() {
		return timezone;
	}

	public int getOffset() {
		return offset;
	}

	public String getPausedDate() {
		// Null only when neither key was present.
		return pausedDate != null ? pausedDate : pausedUntil;
	}

	public void setPausedDate(final String date) {
		pausedDate = date;
		// Both fields are written so that either one read afterwards yields the same value.
		pausedUntil = date;
	}

	public void setCompatible(boolean isCompatible) {
		compatible = isCompatible;
	}

	/**
	 * Boxes the primitive, so this is never null.
	 */
	public Boolean getCompatible() {
		return compatible;
	}

	/**
	 * Retrieves all the application sample images
	 * 
	 * @return an ArrayList that contains image url
	 */
	public ArrayList<String> getImages() {
		final ArrayList<String> images = new ArrayList<String>();
		// Keeps the sample1 to sample4 order. Null and non-image entries are skipped, so the list
		// may be empty but is never null.
		for (final String element : new String[] { sample1, sample2, sample3, sample4 }) {
			if (element != null && isImage(element)) {
				images.add(element);
			}
		}
		return images;
	}

	/**
	 * Checks if a url string is an image url
	 * 
	 * @param url The url to be checked
	 * @return true if the url is an image url or false otherwise
	 */
	private boolean isImage(final String url) {
		// Only these exact spellings count: ".Png" or ".jpeg" is rejected.
		return url != null && (url.endsWith(".png") || url.endsWith(".PNG") || url.endsWith(".jpg") || url.endsWith(".JPG"));
	}

	public boolean getInstalled() {
		return installed;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * getPausedDate() must be non-null. Text that fits neither pattern raises ParseException.
	 */
	public Date getPauseDateAsDate() throws ParseException {
		DateFormat df = getDateFormat();
		return df.parse(getPausedDate());
	}

	DateFormat getDateFormat() {
		// Picks a parse pattern by the length of the remaining text; formats as a day.
		return new DateFormat() {

			static final String FORMAT1 = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
			static final String FORMAT2 = "yyyy-MM-dd";

			@Override
			public StringBuffer format(Date date, StringBuffer stringBuffer, FieldPosition fieldPosition) {
				return new SimpleDateFormat(FORMAT2).format(date, stringBuffer, fieldPosition);
			}

			@Override
			public Date parse(String string, ParsePosition parsePosition) {
				// A full timestamp is as long as FORMAT1 without its quotes, 24 characters. Any
				// other length uses FORMAT2, which reads just the leading yyyy-MM-dd part and
				// ignores the rest.
				if (string.length() - parsePosition.getIndex() == FORMAT1.replace("'", "").length()) {
					return new SimpleDateFormat(FORMAT1).parse(string, parsePosition);
				} 
					return new SimpleDateFormat(FORMAT2).parse(string, parsePosition);				
			}
		};
	}

	public void setPausedDate(Date pausedUntil) {
		setPausedDate(getDateFormat().format(pausedUntil));
	}

	public Subscription getSubscription() {
		return subscription;
	}

	public Publication getPublication() {
		return publication;
	}

	public void setSubscription(Subscription subscription) {
		this.subscription = subscription;
	}

	public void setPublication(Publication publication) {
		this.publication = publication;
	}

	/**
	 * enabled becomes "true" or "false". Sections, days and time are filled only when a
	 * subscription exists, and otherwise keep Settings defaults.
	 */
	public Settings convertToSettings() {
		Settings settings = new Settings();
		settings.pausedUntil = getPausedDate();
		settings.enabled = Boolean.toString(subscribed);
		if (subscription != null) {
			settings.sectionIds = subscription.getSectionIds();

			// Days are recomputed through TimezoneUtils rather than copied from the subscription.
			settings.days = TimezoneUtils.getListDaysForDelivery(this, null);

			settings.time = subscription.getTime();
		}
		return settings;
	}

	/**
	 * Reverse of convertToSettings. parseBoolean gives false for null or anything but "true" in
	 * any case, and subscription fields change only if a subscription exists.
	 */
	public void update(Settings settings) {
		setPausedDate(settings.getPausedUntil());
		setSubscribed(Boolean.parseBoolean(settings.getEnabled()));
		if (subscription != null) {
			subscription.setSectionIds(settings.getSectionIds());
			subscription.setDays(settings.getDays());
			subscription.setTime(settings.getTime());
		}
	}

	public String getSubscriptionId() {
		return subscriptionId;
	}

	public void setSubscriptionId(String subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	public String getPublicationId() {
		return publicationId;
	}

	public void setPublicationId(String publicationId) {
		this.publicationId = publicationId;
	}
}
