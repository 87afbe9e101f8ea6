// Stand-in for the cocos2d engine's CCLabel: a node that keeps the text it shows.
package org.cocos2d.nodes;

public class CCLabel extends CCNode {
	private String string;

	private CCLabel(String string) {
		this.string = string;
	}

	/** Nothing is drawn, so the font and its size are not needed. */
	public static CCLabel makeLabel(String string, String fontName, float fontSize) {
		return new CCLabel(string);
	}

	public void setString(String string) {
		this.string = string;
	}

	public String getString() {
		return string;
	}
}
