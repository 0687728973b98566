/*
 * Title-and-body message, with a static helper that joins a list of them into one HTML string.
 */
package ru.raltenor.io.resp.pay;

import java.io.Serializable;
import java.util.List;

public class LogonMessage implements Serializable {
	
	public static String createMessageHtml (final List<LogonMessage> logonMessages)
	{
		if (logonMessages == null || logonMessages.size() == 0) {
			return "";
		} else {
			final StringBuilder sb = new StringBuilder();
			LogonMessage message;
			
			// Two entries give "<b>A</b><BR />x<BR /><BR /><b>B</b><BR />y". There is no trailing
			// break, and the text is appended unescaped.
			for (int i = 0; i < logonMessages.size(); i++) {
				message = logonMessages.get(i);
										
				sb.append("<b>").append(message.title).append("</b>");
				sb.append("<BR />");
				sb.append(message.message);
				if (i < logonMessages.size() - 1) {
					sb.append("<BR /><BR />");
				}
			}
			return sb.toString();
		}
	}

	public String title;
	
	public String message;

}
