/*
 * Downloads a property list from a URL and parses it into the home screen's data. Its "homephotos"
 * entries go to the inherited parseSimpleList, minus guid and pubDate. A "modal" dictionary, when
 * present, is flattened into a separate DataRow. All network and parse work runs in the
 * constructor, so building an instance blocks, and any failure comes out as the thrown Exception.
 * equals adds the modal row to the inherited comparison.
 */
package com.zalralor.devpackage.home;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class HomeModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	public static final String TAG = HomeModel.class.getName();
	
	/**
	 * Each constant holds a string resource id from R.string, not the key text itself.
	 */
	public static final int ID 			= R.string.K_ID;
	public static final int TITLE 		= R.string.K_TITLE;
	public static final int PLATFORM 	= R.string.K_PLATFORM;
	public static final int IMG 		= R.string.K_IMG;
	public static final int URL 		= R.string.K_URL;
	public static final int ACTION_URL 	= R.string.K_ACTION_URL;
	public static final int DETAIL_TEXT = R.string.K_DETAIL_TEXT;
	public static final int ACTION_TITLE = R.string.K_ACTION_TITLE;
	
	public static final int URL_CONTROLLER = R.string.K_MUSIC_URL;
	public static final int ONE_X 			= R.string.K_ONE_X;
	
	private DataRow modalDataRow;
	
	public HomeModel(String url) throws Exception {
		
		// The plist root must be a dictionary; any other root type makes this cast throw
		// ClassCastException out of the constructor.
		NSDictionary xml = (NSDictionary) PropertyListParser.parse(

				HttpClient.get().getBinary(url));
		
		List<String> omitList = Arrays.asList("guid","pubDate");
		parseSimpleList(xml, "homephotos", omitList);
		
		// Parse modal data
		final NSDictionary modalDict = (NSDictionary) xml.objectForKey("modal");
		if (modalDict != null) {
			NSUtils.resetIndex();
			modalDataRow = new DataRow(15);
			
			final List<String> modalOmitList = Arrays.asList("width","height","@2x");
			NSUtils.parseDictFlatten(modalDict, modalDataRow, modalOmitList);
			
			// Set only when a modal dictionary was found; without one, the flag keeps whatever
			// value the superclass gave it.
			forceIsDataReady = true;
		}
	}
	
	@Override
	public boolean equals(final Object object) {
		if (object != null &&  object instanceof HomeModel) {
			final HomeModel otherModel = (HomeModel) object;
			
			if (!super.equals(object))
				return false;
			
			if (!modalDataRowEqual(otherModel.getModalDataRow()))
				return false;
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Two absent modal rows count as equal, and one absent with one present counts as unequal;
	 * otherwise DataRow.equals decides.
	 */
	private boolean modalDataRowEqual(final DataRow otherModalDataRow) {
		if (modalDataRow == null && otherModalDataRow == null)
			return true;
		
		if (modalDataRow == null || otherModalDataRow == null)
			return false;
		
		return modalDataRow.equals(otherModalDataRow);
	}
	
	DataRow getModalDataRow() {
		return modalDataRow;
	}
	
	public enum TransitionType{
		DefaultFade,
		ShiftLeft,
		ShiftRight,
		RevealFromRight,
		RevealFromLeft,
		RevealFromTop,
		RevealFromBottom,
		MoveInFromLeft,
		MoveInFromRight,
		MoveInFromTop,
		MoveInFromBottom,
		LaunchClose,
		LaunchOpen;
	}
}
