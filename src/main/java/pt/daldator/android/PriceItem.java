/*
 * Holds one priced item as eight strings, each filled through its own setter. The field names are
 * the same as the keys of the backoffice JSON items. Each field stays null until its setter runs,
 * so a reader must pick the title and description pair for the chosen language code (pt, en or de)
 * from the matching getters.
 */
package pt.daldator.android;

/**
 * One priced item from the backoffice JSON: its price, image URL, and a title and description in
 * each of Portuguese, English and German.
 */
public class PriceItem {
	/**
	 * Kept as text rather than a number so the currency sign stays with the amount, e.g. "25 €".
	 */
	private String price;
	private String img;
	private String desc_pt;
	private String title_pt;
	private String desc_en;
	private String title_en;
	private String desc_de;
	private String title_de;

	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getDesc_pt() {
		return desc_pt;
	}
	public void setDesc_pt(String desc_pt) {
		this.desc_pt = desc_pt;
	}
	public String getTitle_pt() {
		return title_pt;
	}
	public void setTitle_pt(String title_pt) {
		this.title_pt = title_pt;
	}
	public String getDesc_en() {
		return desc_en;
	}
	public void setDesc_en(String desc_en) {
		this.desc_en = desc_en;
	}
	public String getTitle_en() {
		return title_en;
	}
	public void setTitle_en(String title_en) {
		this.title_en = title_en;
	}
	public String getDesc_de() {
		return desc_de;
	}
	public void setDesc_de(String desc_de) {
		this.desc_de = desc_de;
	}
	public String getTitle_de() {
		return title_de;
	}
	public void setTitle_de(String title_de) {
		this.title_de = title_de;
	}
}
