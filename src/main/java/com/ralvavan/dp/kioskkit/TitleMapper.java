/*
 * Builds a Title from one raw result row by matching each column name to a setter. columnNames and
 * resultColumns are parallel arrays read at the same index, and columns with any other name are
 * ignored.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.kioskkit.model.Title;
import com.j256.ormlite.dao.RawRowMapper;

class TitleMapper implements RawRowMapper<Title> {

	@Override
	public Title mapRow(String[] columnNames, String[] resultColumns) {
		Title title = new Title();
		
		for (int i = 0; i < columnNames.length; i++) {
			String currentColumnName = columnNames[i];
			String currentColumnValue = resultColumns[i];
			
			// Null column values are skipped, which leaves that Title field as new Title() set it.
			if (currentColumnValue != null) {
				// contentEquals compares case-sensitively, so a column named ID or Id is ignored.
				if (currentColumnName.contentEquals("id")) {
					title.setId(currentColumnValue);
				}
				else if (currentColumnName.contentEquals("name")) {
					title.setName(currentColumnValue);
				}
				else if (currentColumnName.contentEquals("description")) {
					title.setDescription(currentColumnValue);
				}
				else if (currentColumnName.contentEquals("type")) {
					title.setType(currentColumnValue);
				}
				else if (currentColumnName.contentEquals("periodicity")) {
					title.setPeriodicity(currentColumnValue);
				}
				else if (currentColumnName.contentEquals("creationDate")) {
					// The creation date is not parsed from raw rows
					title.setCreationDate(null);
				}
				else if (currentColumnName.contentEquals("enable")) {
					// Boolean.parseBoolean gives true only for "true", ignoring case, so a stored
					// "1" is checked separately.
					title.setEnable("1".equals(currentColumnValue.trim()) || Boolean.parseBoolean(currentColumnValue));
				}
			}
		}
		
		return title;
	}

}
