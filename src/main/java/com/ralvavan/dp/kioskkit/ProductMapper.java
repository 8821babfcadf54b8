/*
 * Builds a Product from one row of an ORMLite raw query by matching each column name to a setter.
 * Null cells and unrecognized names are skipped. Every field is stored as raw text, including
 * price, except kind.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.kioskkit.model.Product;
import com.j256.ormlite.dao.RawRowMapper;

class ProductMapper implements RawRowMapper<Product> {

	@Override
	public Product mapRow(String[] columnNames, String[] resultColumns) {
		Product newProduct = new Product();

		// Walks columnNames and resultColumns as parallel arrays, pairing each name with the cell
		// at the same index.
		for (int i = 0 ; i < columnNames.length ; i++){
			String columnName = columnNames[i];
			String resultColumn = resultColumns[i];

			// Null cells are skipped, so the matching field keeps its new-Product default.
			if (resultColumn != null){
				// Names are compared exactly and case-sensitively.
				if (columnName.contentEquals("id")){
					newProduct.setId(resultColumn);
				}
				else if (columnName.contentEquals("typeOfIssue")){
					newProduct.setTypeOfIssue(resultColumn);
				}
				else if (columnName.contentEquals("type")){
					newProduct.setType(resultColumn);
				}
				else if (columnName.contentEquals("sku")){
					newProduct.setSku(resultColumn);
				}
				else if (columnName.contentEquals("label")){
					newProduct.setLabel(resultColumn);
				}
				else if (columnName.contentEquals("subscriptionInterval")){
					newProduct.setSubscriptionInterval(resultColumn);
				}
				else if (columnName.contentEquals("price")){
					newProduct.setPrice(resultColumn);
				}
				else if (columnName.contentEquals("kind")){
					// The kind text is turned into a ProductKind by
					// ConnectionGlobals.ProductKind.getProductKind.
					newProduct.setKind(ConnectionGlobals.ProductKind.getProductKind(resultColumn));
				}
				else if (columnName.contentEquals("typeOfIssueFiltered")){
					newProduct.setTypeOfIssueFiltered(resultColumn);
				}
			}
		}

		// Returned even when no column matched.
		return newProduct;
	}

}
