package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.Constants.ReadingZoneType;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Reading motion of a page, it contains ReadingZone
 * 
 */
public class ReadingMotion implements Cloneable {

	/**
	 * the record id of the associated page
	 */
	private String _pageId;

	/**
	 * List of readingZone
	 */
	private ArrayList<ReadingZone> _readingZones;
	private ReadingMotionDescription readingMotionDescription;

	private ReadingMotion nextReadingMotion;
	private ReadingMotion previousReadingMotion;

	/**
	 * default constructor
	 */
	public ReadingMotion() {
		_readingZones = new ArrayList<ReadingZone>();
	}

	/**
	 * @return the pageID
	 */
	public String getPageId() {
		return _pageId;
	}

	/**
	 * @param pageId the pageId to set
	 */
	public void setPageId(String pageId) {
		_pageId = pageId;
	}

	/**
	 * @return the readingZones
	 */
	public List<ReadingZone> getReadingZones() {
		return _readingZones;
	}

	/**
	 * @param readingZones the readingZones to set
	 */
	public void setReadingZones(ArrayList<ReadingZone> readingZones) {
		_readingZones = readingZones;
	}

	/**
	 * Gets the ReadingMotion located before in the reading Flow
	 * 
	 * @return readingMotion
	 */
	public ReadingMotion getPreviousReadingMotion() {
		return previousReadingMotion;
	}

	/**
	 * Sets the ReadingMotion located before in the reading Flow
	 * 
	 * @param previousReadingMotion a ReadingMotion
	 */
	public void setPreviousReadingMotion(ReadingMotion previousReadingMotion) {
		this.previousReadingMotion = previousReadingMotion;
	}

	/**
	 * Gets the ReadingMotion located after in the reading Flow
	 * 
	 * @return readingMotion
	 */
	public ReadingMotion getNextReadingMotion() {
		return nextReadingMotion;
	}

	/**
	 * Sets the ReadingMotion located after in the reading Flow
	 * 
	 * @param nextReadingMotion
	 */
	public void setNextReadingMotion(ReadingMotion nextReadingMotion) {
		this.nextReadingMotion = nextReadingMotion;
	}

	public ReadingMotion getFirstReadingMotion() {
		ReadingMotion motion = this;
		ReadingMotion firstReadingMotion = this.previousReadingMotion;

		if (previousReadingMotion != null) {
			// Walks back through the previous links until it finds a motion with no predecessor; a
			// cycle in these links would never end.
			while (firstReadingMotion.getPreviousReadingMotion() != null) {
				firstReadingMotion = firstReadingMotion.getPreviousReadingMotion();
			}
			return firstReadingMotion;
		}

		// Returns this motion itself when it has no predecessor.
		return motion;
	}


	public ReadingMotionDescription getReadingMotionDescription() {
		return readingMotionDescription;
	}

	public void setReadingMotionDescription(ReadingMotionDescription readingMotionDescription) {
		this.readingMotionDescription = readingMotionDescription;
	}

	/**
	 * Split ReadingZone depending on their size. Split the ZoneZone in pieces of 200
	 * pixel
	 * 
	 * @param scale
	 * @param screen size of the screen
	 * @return the list of splited ReadingZones
	 */
	public List<ReadingZone> split200pxReadingZones(float scale, Size screen) {
		// Produces bands in screen pixels, each at most 200 times the scale high, starting at the
		// top of each zone.
		List<ReadingZone> splitZones = new ArrayList<ReadingZone>();

		for (ReadingZone readingZone : _readingZones) {

			Rect r = new Rect(readingZone.getZone());
			r.origin.x *= screen.width * scale;
			r.origin.y *= screen.height * scale;
			r.size.width *= screen.width * scale;
			r.size.height *= screen.height * scale;

			double lastY = 0;
			double newY = 0;
			// The do-while always emits at least one band, even for a zone of zero height.
			do {
				newY += (200 * scale);
				// The last band is cut to the zone's bottom, e.g. a 500-pixel zone at scale 1
				// gives bands of 200, 200 and 100.
				if (newY > r.size.height) {
					newY = r.size.height;
				}
				Rect splitedZone = new Rect();
				splitedZone.origin.x = r.origin.x;
				splitedZone.origin.y = r.origin.y + lastY;
				splitedZone.size.width = r.size.width;
				splitedZone.size.height = newY - lastY;

				lastY = newY;
				ReadingZone localRZ = new ReadingZone();
				localRZ.setType(readingZone.getType());
				localRZ.setZone(splitedZone);
				splitZones.add(localRZ);
			}
			while (newY < r.size.height);
		}

		return splitZones;
	}

	/**
	 * Split the ReadingZones in piece of 200 scaled pixel and convert them in a relative
	 * rectangle coordinate
	 * 
	 * @param screen
	 * @param scale
	 * @return list of readingZones
	 */
	public List<ReadingZone> splitedReadingZonesOriginalSize(Size screen, float scale) {
		List<ReadingZone> splitZones = new ArrayList<ReadingZone>();

		for (ReadingZone readingZone : _readingZones) {

			// Only text and title zones are split; other zones are passed through as the same
			// objects.
			if (readingZone.getType() == ReadingZoneType.ReadingZoneTypeText || readingZone.getType() == ReadingZoneType.ReadingZoneTypeTitle) {
				// Scale the relative zone to screen pixels

				Rect r = new Rect(readingZone.getZone());
				r.origin.x *= screen.width * scale;
				r.origin.y *= screen.height * scale;
				r.size.width *= screen.width * scale;
				r.size.height *= screen.height * scale;

				double lastY = 0.;
				double newY = 0.;
				do {
					// Unlike the other split, the step is a fixed 200 pixels whatever the scale.
					newY += 200.;
					if (newY > r.size.height) {
						newY = r.size.height;
					}
					Rect splitedZone = new Rect();
					// Each band is turned back into page-relative coordinates by dividing by the
					// same screen size times scale.
					splitedZone.origin.x = r.origin.x / (screen.width * scale);
					splitedZone.origin.y = (r.origin.y + lastY) / (screen.height * scale);
					splitedZone.size.width = r.size.width / (screen.width * scale);
					splitedZone.size.height = (newY - lastY) / (screen.height * scale);

					lastY = newY;
					ReadingZone localRZ = new ReadingZone();
					localRZ.setType(readingZone.getType());
					localRZ.setZone(splitedZone);
					splitZones.add(localRZ);
				}
				while (newY < r.size.height);
			}
			else {
				splitZones.add(readingZone);
			}
		}

		return splitZones;
	}

	@Override
	public String toString() {
		// Only the neighbours' page ids are printed, which avoids recursing along the chain.
		String next = nextReadingMotion == null ? "null" : nextReadingMotion.getPageId();
		String s = previousReadingMotion == null ? "null" : previousReadingMotion.getPageId();

		return "\nReadingMotion [pageId=" + _pageId + ", readingZones=" + _readingZones + ", nextReadingMotion=" + next
				+ ", previousReadingMotion=" + s + "]\n";
	}

	@Override
	public Object clone() {
		ReadingMotion o = null;
		try {
			o = (ReadingMotion) super.clone();
		}
		catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		if (previousReadingMotion != null)
			o.previousReadingMotion = previousReadingMotion;
		if (nextReadingMotion != null)
			o.nextReadingMotion = nextReadingMotion;

		if (_readingZones != null)
			o._readingZones = (ArrayList<ReadingZone>) _readingZones.clone();

		return o;
	}
}
