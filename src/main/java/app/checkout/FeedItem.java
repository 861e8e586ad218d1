/*
 * Holds one feed entry's text fields and turns its date text into a Date on demand. getDate parses
 * the stored string once and caches the result in parsedDate. setDateString clears that cache so
 * the next getDate parses the new text, and the constructor also calls it. Equality and hashing
 * use the id alone.
 */
package app.checkout;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedItem implements Serializable {

	private String author;
	private String category;
	private String dateString;
	private String description;
	private String id;
	private String link;
	private String title;

	/**
	 * Cache for getDate, where null means not parsed yet; it is serialized along with the other
	 * fields.
	 */
	private Date parsedDate;

	/**
	 * The link is not a constructor argument and stays null until setLink is called.
	 */
	public FeedItem(String title, String author, String date,
			String description, String category, String id) {
		setTitle(title);
		setAuthor(author);
		setDateString(date);
		setDescription(description);
		setCategory(category);
		setId(id);
	}

	/**
	 * Reshapes an RFC 822 style date into the numeric form "dd MM yyyy HH mm ss" and parses it in
	 * the default time zone, dropping the day name and offset; "Mon, 16 Dec 2013 00:00:00 +0100"
	 * becomes "16 12 2013 00 00 00". Text that doesn't match the pattern, such as one with a
	 * negative offset or a named zone, goes to the parser as it stands. An unparsable string
	 * throws ParseException and leaves the cache empty.
	 */
	public Date getDate() throws ParseException {
		if(parsedDate != null) return parsedDate;

		String dateStr = getDateString();

		Pattern regex = Pattern.compile("([a-zA-Z]+), ([0-9]+) ([a-zA-Z]+) ([0-9]+) ([0-9]+):([0-9]+):([0-9]+) (\\+[0-9]+)"); // Mon, 16 Dec 2013 00:00:00 +0100
		Matcher m = regex.matcher(dateStr);
		if(m.matches()) {
			String dayName  = m.group(1); // Mon
			String day      = m.group(2); // 16
			String month    = m.group(3); // Dec
			String year     = m.group(4); // 2013
			String hour     = m.group(5); // 00
			String minute   = m.group(6); // 00
			String second   = m.group(7); // 00
			String zone     = m.group(8); // +0100

			switch (month) {
				case "Jan":
					month = "01";
					break;
				case "Feb":
					month = "02";
					break;
				case "Mar":
					month = "03";
					break;
				case "Apr":
					month = "04";
					break;
				case "May":
					month = "05";
					break;
				case "Jun":
					month = "06";
					break;
				case "Jul":
					month = "07";
					break;
				case "Aug":
					month = "08";
					break;
				case "Sep":
					month = "09";
					break;
				case "Oct":
					month = "10";
					break;
				case "Nov":
					month = "11";
					break;
				case "Dec":
					month = "12";
					break;
				// An unknown month name leaves an empty field, so the rebuilt string no longer
				// fits the format and parse throws.
				default:
					month = "";
					break;
			}

			dateStr = day + " " + month + " " + year + " " + hour + " " + minute + " " + second; // timezone is left out
		}

		SimpleDateFormat format = new SimpleDateFormat("dd MM yyyy HH mm ss", Locale.GERMANY);

		parsedDate = format.parse(dateStr);
		return parsedDate;
	}

	public String getDescription() {
		return description;
	}

	public String getId() {
		return id;
	}

	public String getCategory() {
		return category;
	}

	public String getDateString() {
		return dateString;
	}

	/**
	 * Two items are equal when their ids match, whatever their other fields; both equals and
	 * hashCode need a non-null id.
	 */
	@Override
	public boolean equals(Object o) {
		if(!(o instanceof FeedItem)) return false;
		FeedItem other = (FeedItem) o;
		return getId().equals(other.getId());
	}

	@Override
	public int hashCode() {
		return getId().hashCode();
	}

	public String getLink() {
		return link;
	}

	public String getTitle() {
		return title;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setDateString(String date) {
		this.dateString = date;
		parsedDate = null;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
}
