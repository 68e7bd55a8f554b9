/*
 * Holds the data for one slide: id, URL, content and type strings. Each starts as an empty string,
 * so a getter returns null only after a setter has stored null.
 */
package cn.melsavel.ui.sliding;

public class ADInfo {

	String id=""; 
	
	String url="";
	
	String content = ""; 
	
	String type = "";
	
	public String getContent() {
		return content;
	}
	public String getId() {
		return id;
	}
	public String getType() {
		return type;
	}
	public String getUrl() {
		return url;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
}
