package pt.daldator.android;

/**
 * One on-board facility, every field a resource id: title and description strings, two
 * drawables and a location string.
 */
public class OnBoardServiceItem {
	private int title;
	private int desc;
	private int image1;
	private int image2;
	private int locationText;

	public OnBoardServiceItem(int title, int desc, int image1, int image2,
			int locationText) {
		this.title = title;
		this.desc = desc;
		this.image1 = image1;
		this.image2 = image2;
		this.locationText = locationText;
	}
	public int getTitle() {
		return title;
	}
	public int getDesc() {
		return desc;
	}
	public int getImage1() {
		return image1;
	}
	public int getImage2() {
		return image2;
	}
	public int getLocationText() {
		return locationText;
	}
}
