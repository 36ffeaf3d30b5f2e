/*
 * One child entry of ModSJ.listArg: a URL with its subtitle.
 */
package dkdk.kka.ikd.aaa;

public class SubItem {
	public String url;
	public String subTitle;
}
