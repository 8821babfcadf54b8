package com.ralvavan.dp.reader.model;

/**
 * Define the zone of a reading motion.
 *
 */
public class ReadingZone implements Cloneable{

	/**
	 * The zone rectangle
	 */
	private Constants.Rect _zone;

	/**
	 * The zone type
	 */
	private Constants.ReadingZoneType _type;

	public ReadingZone() {
	}


	/**
	 * Gets the zone rectangle.
	 *
	 * @return the zone rectangle
	 */
	public Constants.Rect getZone() {
		return _zone;
	}

	/**
	 * Sets the zone rectangle.
	 *
	 * @param _zone the new zone rectangle
	 */
	public void setZone(Constants.Rect _zone) {
		this._zone = _zone;
	}

	/**
	 * Gets the zone type.
	 *
	 * @return the zone type
	 */
	public Constants.ReadingZoneType getType() {
		return _type;
	}

	/**
	 * Sets the zone type.
	 *
	 * @param _type the new zone type
	 */
	public void setType(Constants.ReadingZoneType _type) {
		this._type = _type;
	}

	/**
	 * Deep-copies the rectangle so the clone can be moved without changing the original zone; the
	 * type is shared, as is fine for an enum reference.
	 */
	@Override
	public Object clone(){
		ReadingZone o = null;
		try{
			// Object.clone cannot fail here because the class implements Cloneable; if it ever
			// did, o would stay null and the next block would throw.
			o = (ReadingZone) super.clone();
		}catch(CloneNotSupportedException e){
			e.printStackTrace();
		}
		
		if(this._zone != null){
			o._zone = (Constants.Rect) this._zone.clone();
		}
		
		return o;
	}
}
