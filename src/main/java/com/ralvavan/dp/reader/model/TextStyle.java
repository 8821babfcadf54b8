/*
 * Holds a named text style (font, alignment, size, line spacing, color, letter spacing) and turns
 * it into inline HTML and CSS for rendering text. Passing a non-empty font path to setTextFont
 * also builds an @font-face rule, returned by getFontFaceCSSDeclaration. The two
 * toHtmlStyleAttibute methods write a complete style="..." attribute from the current fields.
 * applyAlignmentOnSpan works on already generated span markup, wrapping the span's inner content
 * in a paragraph that carries the style's alignment.
 */
package com.ralvavan.dp.reader.model;

import com.ralvavan.utils.StringUtils;

public class TextStyle {

	private String _name;
	private String _textFont;
	/**
	 * Stays empty until setTextFont gets a non-empty path; a later call with an empty path leaves
	 * the earlier rule in place.
	 */
	private String _fontFaceCssDeclaration = "";
	private String _textAlignment = "left";
	private float _textSize;
	/**
	 * Added to the text size to form the CSS line-height, so 0 means line-height equals the font
	 * size.
	 */
	private float _lineSpacing = 0;
	private String _textColor = "#000000";
	/**
	 * Written out as CSS letter-spacing in pixels; it is read and written through getKern and
	 * setKern.
	 */
	private float _characterSpacing = 0;
	
	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public String getTextFont()
	{
		return _textFont;
	}

	/**
	 * The name is stored before the font-face rule is built because that rule embeds _textFont;
	 * swapping the two steps would put the previous font name in the rule.
	 */
	public void setTextFont(String textFont, String fontPath) 
	{
		_textFont = textFont;
		if (!StringUtils.isNullOrEmpty(fontPath)) {
			buildFontFaceCssDeclaration(fontPath);
		}
		
	}

	public String getTextAlignment()
	{
		return _textAlignment;
	}

	public void setTextAlignment(String textAlignment) {
		_textAlignment = textAlignment;
	}
	
	/**
	 * Returns the HTML alignment: "justified" becomes "justify", other values are returned unchanged
	 * @return String
	 */
	public String getHTMLAlignement()
	{
		// _textAlignment must not be null here, since contentEquals is called on it.
		if(_textAlignment.contentEquals("justified"))
		{
			return "justify";
		}
		else
		{
			return _textAlignment;
		}
	}

	public float getTextSize() {
		return _textSize;
	}

	public void setTextSize(float textSize) {
		_textSize = textSize;
	}

	public float getLineSpacing() {
		return _lineSpacing;
	}

	public void setLineSpacing(float lineSpacing) {
		_lineSpacing = lineSpacing;
	}

	@Override
	public String toString() {
		// Color, letter spacing and the font-face rule are left out of this text.
		return "TextStyle [name=" + _name + ", textFont=" + _textFont
				+ ", textAlignment=" + _textAlignment + ", textSize="
				+ _textSize + ", lineSpacing=" + _lineSpacing + "]";
	}

	public void setTextColor(String textColor) {
		_textColor = textColor;
	}
	
	public String getTextColor() {
		return _textColor;
	}

	public void setKern(float kern) {
		_characterSpacing = kern;
	}
	
	public float getKern() {
		return _characterSpacing;
	}
	
	/**
	 * Size 12, line spacing 3, color #000000 and kern 0 give style="font-family:'F';
	 * font-size:12.0px; color:#000000; letter-spacing:0.0px; line-height:15.0px; " because floats
	 * print with a decimal part.
	 */
	public String toHtmlStyleAttibute() {
		String htmlStyle = "style=\"";
		htmlStyle += "font-family:'" + _textFont + "'; ";
		htmlStyle += "font-size:" + _textSize + "px; ";
		htmlStyle += "color:" + _textColor + "; ";
		htmlStyle += "letter-spacing:" + _characterSpacing +"px; ";
		htmlStyle += "line-height:" + (_textSize + _lineSpacing) +"px; ";
		htmlStyle +="\"";

		return htmlStyle;
	}
	
	/**
	 * additionalStyle goes first, followed only by a space, so it must end with its own semicolon.
	 * Line-height here adds 5px more: size 12 and spacing 3 give 20.0px.
	 */
	public String toHtmlStyleAttibute(String additionalStyle) {
		String htmlStyle = "style=\"";
		htmlStyle += additionalStyle +" ";
		htmlStyle += "font-family:'" + _textFont + "'; ";
		htmlStyle += "font-size:" + _textSize + "px; ";
		htmlStyle += "color:" + _textColor + "; ";
		htmlStyle += "letter-spacing:" + _characterSpacing + "px; ";
		htmlStyle += "line-height:" + (5.0F + _textSize + _lineSpacing) + "px; ";
		htmlStyle +="\"";

		return htmlStyle;
	}
	
	public static String applyAlignmentOnSpan(TextStyle style, String spanText)
	{
		String paragraphAlignmentStart = "<p style=\"text-align:"+ style.getHTMLAlignement()+";\"  >";
		String paragraphAlignmentEnd = "</p>";
		
		// "<span s>Hi</span>" gives 8 here, just after the first '>'. With no "<spa", the search
		// starts at 0.
		int finOuvertureBaliseSpan = spanText.indexOf('>', (spanText.indexOf("<spa")+1))+1; 	// end of the opening span tag: just after the first '>' following the first '<spa'
		
		// spanText must contain "</span" after the opening tag; otherwise this is -1 and substring
		// throws.
		int fermetureBaliseSpan = spanText.indexOf("</span",finOuvertureBaliseSpan);	// find the </span> tag from the previous find
		
		// The paragraph goes inside the span: "<span s>Hi</span>" becomes "<span s><p
		// style=\"text-align:left;\"  >Hi</p></span>".
		spanText = spanText.substring(0,finOuvertureBaliseSpan)+paragraphAlignmentStart+spanText.substring(finOuvertureBaliseSpan ,fermetureBaliseSpan)+paragraphAlignmentEnd+spanText.substring(fermetureBaliseSpan);
		
		return spanText;
	}

	private void buildFontFaceCssDeclaration(String fontPath) {
		StringBuilder sbFont = new StringBuilder();
        sbFont.setLength(0);
        sbFont.append(" @font-face {");
        sbFont.append(" font-family: '");
        sbFont.append(_textFont);
        sbFont.append("';");
        sbFont.append(" src: url(file://");
        sbFont.append(fontPath);
        sbFont.append(") } ");
        _fontFaceCssDeclaration = sbFont.toString();
	}

	public String getFontFaceCSSDeclaration() {
		return _fontFaceCssDeclaration;
	}

}
