/*
 * Builds an Issue from one row of an ORMLite raw query by matching each column name to a setter.
 * Null cells and column names it doesn't recognize are skipped, so those fields keep the defaults
 * of a new Issue.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.j256.ormlite.dao.RawRowMapper;

class IssueMapper implements RawRowMapper<Issue> {

	@Override
	public Issue mapRow(String[] columnNames, String[] resultColumns) {
		Issue newIssue = new Issue();

		// columnNames and resultColumns are parallel arrays: index i in one describes the same
		// column as index i in the other.
		for (int i = 0 ; i < columnNames.length ; i++){
			String columnName = columnNames[i];
			String resultColumn = resultColumns[i];

			// A null cell is skipped, so that field keeps its default value.
			if (resultColumn != null){
				// contentEquals compares exactly and is case-sensitive, so "ID" would not match
				// "id".
				if (columnName.contentEquals("id")){
					newIssue.setId(resultColumn);
				}
				else if (columnName.contentEquals("name")){
					newIssue.setName(resultColumn);
				}
				else if (columnName.contentEquals("description")){
					newIssue.setDescription(resultColumn);
				}
				else if (columnName.contentEquals("version")){
					newIssue.setVersion(resultColumn);
				}
				else if (columnName.contentEquals("type")){
					newIssue.setType(resultColumn);
				}
				else if (columnName.contentEquals("publicationDate")){
					newIssue.setPublicationDate(null);
				}
				else if (columnName.contentEquals("acquired")){
					// Boolean.parseBoolean returns true only for "true", ignoring case; "1" or
					// "yes" give false.
					newIssue.setAcquired(Boolean.parseBoolean(resultColumn));
				}
				else if (columnName.contentEquals("read")){
					newIssue.setRead(Boolean.parseBoolean(resultColumn));
				}
				else if (columnName.contentEquals("test")){
					newIssue.setTest(Boolean.parseBoolean(resultColumn));
				}
				else if (columnName.contentEquals("readDate")){
					newIssue.setReadDate(null);
				}
				else if (columnName.contentEquals("manifest")){
					newIssue.setManifest(resultColumn);
				}
				else if (columnName.contentEquals("buuyingState")){
					newIssue.setBuying(Boolean.parseBoolean(resultColumn));
				}
			}
		}

		// Returned even if no column matched, in which case every field is left at its default.
		return newIssue;
	}

}
