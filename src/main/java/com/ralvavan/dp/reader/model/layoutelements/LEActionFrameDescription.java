package com.ralvavan.dp.reader.model.layoutelements;

/**
 * Description of an action frame: an invisible frame over a zone of the page that only carries
 * actions.
 */
public class LEActionFrameDescription extends LEFrameDescription
{
    private static final long serialVersionUID = 1L;
}
