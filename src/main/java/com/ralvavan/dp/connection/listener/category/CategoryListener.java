package com.ralvavan.dp.connection.listener.category;

/**
 * Independent listener for AllCategories and IssuesForCategory.
 */
public interface CategoryListener extends AllCategoriesListener, IssuesForCategoryListener {

}
