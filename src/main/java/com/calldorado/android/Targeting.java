package com.calldorado.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;

import core.CurrentTargeting;
import core.DebugLog;
import core.DimensionUtils;
import core.HistoricTargeting;
import core.SdkCore;
import core.TargetingEntry;
import core.TargetingNameLists;
import core.UserTargeting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Targeting 
{	
	private static final String logTag = Targeting.class.getSimpleName();
	public Context context = null;
	
	private final String prefsName = "calldorado.targeting";
	
	private final Object nameListsLock = new Object();
	TargetingNameLists nameLists = null;
	
	public final Object currentLock = new Object();
	public CurrentTargeting currentTargeting = null;
	
	private final Object historicLock = new Object();
	public HistoricTargeting historic = null;
	Boolean singleTargetCache;
	private final Object singleTargetLock = new Object();
	
	public final Object userTargetingLock = new Object();
	public UserTargeting userTargeting = null;
	
	List<String> params = new ArrayList<>();
	
	public final Object smsLock = new Object();
	
	public String name = null;
	String phoneNumber = null;
	
	public Targeting(Context contextt)
	{
		this.context = contextt;
	}
	
	public final void reset()
	{
		this.phoneNumber = null;
		this.name = null;
		setSingleTargetAvailable(false);
	}
	
	public final void setPhoneNumber(String phoneNumberr)
	{
		if (phoneNumberr != null)
		{
			// Strips spaces, dots, slashes, dashes and parentheses, so "+1 (555) 123-4567" is
			// stored as "+15551234567". A null number is stored as null and adds no phone
			// parameters.
			phoneNumberr = phoneNumberr.trim().replace(" ", "").replace(".", "").replace("/", "").replace("-", "").replace("(", "").replace(")", "");
		}
		this.phoneNumber = phoneNumberr;
	}
	
	private Boolean isSingleTargetAvailable() 
	{
		Boolean localBoolean;
		synchronized (this.singleTargetLock)
		{
			// Null means not loaded yet. A missing preference reads as false.
			if (this.singleTargetCache == null)
			{
				SharedPreferences prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
				this.singleTargetCache = prefs.getBoolean("singleTargetAvailable", false);
			}
			 localBoolean = this.singleTargetCache;
		}
		return localBoolean;
	}
	
	public final void setSingleTargetAvailable(Boolean singleTargetAvailablee)
	{
		synchronized (this.singleTargetLock)
		{
			this.singleTargetCache = singleTargetAvailablee;
			SharedPreferences prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = prefs.edit();
			// Passing null caches null, so the next read reloads the false stored here.
			if (this.singleTargetCache != null)
			{
				prefEditor.putBoolean("singleTargetAvailable", this.singleTargetCache);
			}
			else 
			{
				prefEditor.putBoolean("singleTargetAvailable", false);
			}
			// commit writes synchronously, so the value is on disk before the lock is released.
			prefEditor.commit();
			return;
		}
	}

	public final HistoricTargeting getHistoric()
	{
		HistoricTargeting localHistoric;
		synchronized (historicLock)
		{
			// A missing, empty or malformed stored value leaves this null, so the preference is
			// read again on the next call.
			if (this.historic == null)
			{
				SharedPreferences prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
				try {
						String str = prefs.getString("TargetingHistoric", "");
						if (!str.isEmpty())
						{
							this.historic = HistoricTargeting.fromJson(new JSONObject(str));
						}
				} catch (JSONException e) {
						e.printStackTrace();
						this.historic = null;
				}
			}
			localHistoric = this.historic;
		}
		return localHistoric;
	}

	/**
	 * Read fresh on every call, not cached. Returns an empty list if nothing is stored or the JSON
	 * cannot be parsed.
	 */
	private ArrayList<String> getLocalSmsList()
	{
		ArrayList<String> list = new ArrayList<>();
		synchronized (smsLock)
		{
			SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			try {
					String str = prefs.getString("local_sms_list", "");
					if (!str.isEmpty())
					{
						JSONArray jARray = new JSONArray(str);
						DebugLog.debug(logTag, "jARray " +jARray.toString() + ", length: " + jARray.length());
						for (int i = 0; i <  jARray.length(); i++)
						{
							list.add(jARray.get(i).toString());
						}
					}

			} catch (JSONException localJSONException) {
				localJSONException.printStackTrace();
			}
		}
		return list;

	}  

	private CurrentTargeting getCurrentTargeting()
	{
		synchronized (currentLock)
		{
			if (currentTargeting == null)
			{
				SharedPreferences prefs = context.getSharedPreferences("calldorado.targeting", Context.MODE_PRIVATE);
				try {
						String str = prefs.getString("targetingCurrent", "");
						if (!str.isEmpty())
						{
							currentTargeting = CurrentTargeting.fromJson(new JSONObject(str));
						}

				} catch (JSONException e) {

					e.printStackTrace();
					currentTargeting = null;
				}
			}
			return currentTargeting;
		}

	}

	/**
	 * Merges the given name lists into the stored ones. An entry with the same id
	 * replaces the stored one; an entry without patterns removes it.
	 */
	public final void mergeNameLists(TargetingNameLists incoming)
	{
		synchronized (nameListsLock)
		{
			TargetingNameLists merged = new TargetingNameLists();
			// getNameLists takes nameListsLock again. Java monitors are reentrant, so this does
			// not block.
			TargetingNameLists stored = getNameLists();
			boolean replaced;
			boolean alreadyPresent;
			if (stored == null)
			{
				// With nothing stored, the input is taken whole, including entries without
				// patterns.
				merged = incoming;
			}
			else
			{
				// First pass keeps the stored order. A stored entry is replaced by each incoming
				// entry with the same id (ignoring case), or dropped if those incoming entries
				// have no patterns. If an id appears twice in the input, each copy that has
				// patterns is added.
				Iterator storedIterator = stored.entries.iterator();
				while (storedIterator.hasNext())
				{
					TargetingEntry storedEntry = (TargetingEntry) storedIterator.next();
					replaced = false;
					Iterator incomingIterator = incoming.entries.iterator();
					while (incomingIterator.hasNext())
					{
						TargetingEntry incomingEntry = (TargetingEntry) incomingIterator.next();
						if (incomingEntry.id.equalsIgnoreCase(storedEntry.id))
						{
							if (incomingEntry.patterns.size() > 0) {
								merged.entries.add(incomingEntry);
							}
							replaced = true;
						}
					}
					if (!replaced) {
						merged.entries.add(storedEntry);
					}
				}
				// Second pass appends incoming entries with new ids, but only those that have
				// patterns.
				Iterator newIterator = incoming.entries.iterator();
				while (newIterator.hasNext())
				{
					TargetingEntry newEntry = (TargetingEntry) newIterator.next();
					alreadyPresent = false;
					Iterator mergedIterator = merged.entries.iterator();
					while (mergedIterator.hasNext())
					{
						if (newEntry.id.equalsIgnoreCase(((TargetingEntry) mergedIterator.next()).id))
						{
							alreadyPresent = true;
							break;
						}
					}
					if ((!alreadyPresent) && (newEntry.patterns.size() > 0)) {
						merged.entries.add(newEntry);
					}
				}
			}
			boolean empty;
			if (merged == null) {
				empty = true;
			} else if (merged.entries.size() == 0) {
				empty = true;
			} else {
				empty = false;
			}

			// An empty result clears the cache and stores "", which getNameLists treats as absent.
			if (empty) {
				nameLists = null;
			} else {
				nameLists = merged;
			}
			SharedPreferences prefs = context.getSharedPreferences("calldorado.targeting", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (nameLists != null) 
			{ 
				String json = String.valueOf(TargetingNameLists.toJson(nameLists));
				prefsEditor.putString("targetingNameLists", json);
			} else {
				prefsEditor.putString("targetingNameLists", "");
			}

			prefsEditor.commit();
		}
	}

	public final TargetingNameLists getNameLists()
	{
		synchronized (nameListsLock) 
		{
			if (nameLists == null) 
			{
				SharedPreferences prefs	= context.getSharedPreferences("calldorado.targeting", Context.MODE_PRIVATE);
				try 
				{
					String str = prefs.getString("targetingNameLists", "");
					if (!str.isEmpty())
					{
						nameLists = TargetingNameLists.fromJson(new JSONObject(str));
					}

				} catch (JSONException localJSONException) {
					localJSONException.printStackTrace();
					nameLists = null;
				}
			}
		}
		return nameLists;
	}

	/**
	 * Builds the flat key/value list of targeting parameters.
	 */
	public final List<String> getParams()
	{
		// The same list object is cleared and refilled on every call. Callers must copy it before
		// the next call. Entries alternate key, value.
		params.clear();
		int ver = 0;
		try {
			// Stays 0 if the package cannot be found.
			ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		params.add("client_ver");
		params.add(Integer.toString(ver));

		SdkCore.getInstance(context);
		String[] strinEx = SdkCore.getSdkVersion().split("\\.");
		int sdkver = 0;
		if(strinEx.length==3){
			// "4.2.13" becomes 4*1000 + 2*100 + 13 = 4213. A version that does not split into
			// exactly three parts is sent as 0.
			sdkver = (Integer.parseInt(strinEx[0])*1000)+(Integer.parseInt(strinEx[1])*100)+(Integer.parseInt(strinEx[2]));
		}

		params.add("cdo_ver");
		params.add(Integer.toString(sdkver));

		String localPerson = null;
		if (name != null)
		{
			localPerson = name.toLowerCase();
		}
		String localNumber = this.phoneNumber;

		if (localPerson != null)
		{

			List<Object> localList1 = findMatchingEntries(localPerson, "name");
			if (!localList1.isEmpty())
			{
				Iterator<Object> iterator = localList1.iterator();

				while (true)
				{
					if (!iterator.hasNext())
					{
						break;
					}
					TargetingEntry entry = (TargetingEntry) iterator.next();
					// Entries lacking a key or value are skipped, so the list stays in pairs.
					if ((entry.key == null) || (entry.value == null))
					{
						continue;
					}
					params.add(entry.key);
					params.add(entry.value);

				}


			}
		}

		if ((localNumber != null))
		{
			List<Object> localList2 = findMatchingEntries(localNumber, "phone");
			if (!localList2.isEmpty())
			{
				Iterator<Object> iterator2 = localList2.iterator();
				while (true)
				{
					if (!iterator2.hasNext())
					{
						break;
					}
					TargetingEntry entry = (TargetingEntry) iterator2.next();
					if ((entry.key == null) || (entry.value == null))
					{
						continue;
					}
					params.add(entry.key);
					params.add(entry.value);
				}

			}
		}

		ArrayList<String> localarraylist = getLocalSmsList();
		Iterator<String> localIterator = localarraylist.iterator();
		while (true)
		{
			if (localIterator.hasNext())
			{
				// Every stored sms string is matched separately. An entry matching several strings
				// is added once per string.
				ArrayList<TargetingEntry> localObject = (ArrayList<TargetingEntry>)findMatchingEntries((String)localIterator.next(), "sms");
					Iterator<TargetingEntry> localIterator2 = localObject.iterator();
					while (localIterator2.hasNext())
					{
						TargetingEntry localEntry = (TargetingEntry) localIterator2.next();
						if ((localEntry.key == null) || (localEntry.value == null))
						{
							continue;
						}
						params.add(localEntry.key);
						params.add(localEntry.value);
					}
				continue;
			}
			break;
		}


		if (phoneNumber != null)
		{

			params.add("ph_no");
			params.add(phoneNumber);

		}
		// The flag is cleared once a connection is seen, so "nonetwork" is reported at most until
		// the network is back.
		if (SdkCore.getInstance(context).settings.noNetwork)
		{
			params.add("nonetwork");
			params.add("true");

			NetworkInfo.State networkState = DimensionUtils.getNetworkState(context);
			if (networkState != null && networkState.equals(NetworkInfo.State.CONNECTED)) 
			{
				SdkCore.getInstance(context).settings.setNoNetwork(false);
			}

		}

		Long callLenght = SdkCore.getInstance(context).getCallData().getCallDuration();
		DebugLog.debug(logTag, "call Lenght = " + callLenght);
		if(callLenght!=0)
		{
			// Whole units of 60, truncated: 125 gives "2". A zero duration omits the parameter.
			params.add("duration");
			params.add(Integer.toString((int) (callLenght/60)));
		}

		// Either the current or the historic parameters are appended, never both. The single
		// target flag decides which one.
		if (isSingleTargetAvailable())
		{
			if (getCurrentTargeting() != null)
			{
				params.addAll(getCurrentTargeting().params);
			}
		}
		else if (getHistoric() != null)
		{
			params.addAll(getHistoric().params);
		}

		DebugLog.debug("TARGET", params.toString());

		return params;
	}

	/**
	 * Returns the stored entries of the given type whose patterns match the value.
	 * A pattern may start and/or end with '*' as a wildcard.
	 */
	private ArrayList findMatchingEntries(String value, String type)
	{
		List entriesOfType = new ArrayList();
		TargetingNameLists stored = getNameLists();
		if (stored != null)
		{
			Iterator entryIterator = stored.entries.iterator();
			while (entryIterator.hasNext())
			{
				TargetingEntry entry = (TargetingEntry) entryIterator.next();
				if ((entry != null) && (entry.type != null) && (entry.type.equalsIgnoreCase(type))) {
					entriesOfType.add(entry);
				}
			}
		}
		ArrayList matches = new ArrayList();
		String normalizedValue = value;
		// Phone and sms values are normalized the same way as in setPhoneNumber, so patterns
		// should be written without separators.
		if ((type.equalsIgnoreCase("phone")) || (type.equalsIgnoreCase("sms"))) {
			normalizedValue = value.trim().replace(" ", "").replace(".", "").replace("/", "").replace("-", "").replace("(", "").replace(")", "");
		}
		Iterator typedIterator = entriesOfType.iterator();
		while (typedIterator.hasNext())
		{
			TargetingEntry entry = (TargetingEntry) typedIterator.next();
			boolean matched = false;
			Iterator patternIterator = entry.patterns.iterator();
			while (patternIterator.hasNext()) {
				String pattern = ((String) patternIterator.next()).toLowerCase();
				if (pattern.startsWith("*"))
				{
					if (pattern.endsWith("*"))
					{
						String needle = pattern.replace("*", "");
						if (normalizedValue.toLowerCase().contains(needle)) {
							matched = true;
						}
					}
					else
					{
						String needle = pattern.replace("*", "");
						if (normalizedValue.toLowerCase().endsWith(needle)) {
							matched = true;
						}
					}
				}
				else if (pattern.endsWith("*"))
				{
					String needle = pattern.replace("*", "");
					if (normalizedValue.toLowerCase().startsWith(needle)) {
						matched = true;
					}
				}
				else if (normalizedValue.equalsIgnoreCase(pattern))
				{
					matched = true;
				}
			}
			if (matched == true) {
				matches.add(entry);
			}
		}
		return matches;
	}

	public final UserTargeting getUserTargeting()
	{
		synchronized (userTargetingLock)
		{
			// Loaded lazily. Stays null, and is re-read next time, if the stored value is absent
			// or malformed.
			if (userTargeting == null)
			{
				SharedPreferences prefs = context.getSharedPreferences("calldorado.targeting", Context.MODE_PRIVATE);
				try 
				{
					String str = prefs.getString("userTargeting", "");
					if (!str.isEmpty())
					{
						userTargeting = UserTargeting.fromJson(new JSONObject(str));
					}

				} catch (JSONException localJSONException) {
					localJSONException.printStackTrace();
					userTargeting = null;
				}
			}
			
			DebugLog.debug("Targeting", "Get Usertargeting: " + userTargeting);
			return userTargeting;
		}
		
	}	
}
