/*
 * Streams bytes kept in MediaTracker back to the client. The UID parameter picks the entry, an
 * optional fileName turns the reply into a download and an optional contentType sets its type. GET
 * and POST behave the same.
 */
package com.telnolia.base.renderer;

import com.telnolia.base.util.MediaTracker;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileServlet extends HttpServlet
{
	/**
	 * Ends in '?', so callers append the parameter pairs directly.
	 */
	public static final String PATH = "/servlet/com.telnolia.base.renderer.FileServlet?";
	public static final String CONTENT_TYPE = "contentType";
	public static final String FILE_NAME = "fileName";
	public static final String FILE_UID = "UID";
	
	public FileServlet() {		
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		doPost(req, res);
	}
	
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		String uid = req.getParameter(FILE_UID);
		String fileName = req.getParameter(FILE_NAME);
		String contentType = req.getParameter(CONTENT_TYPE);
		
		// A missing UID escapes to the container as an unchecked exception, while an unknown UID
		// gets a 400 reply below.
		if(uid == null) {
			throw new IllegalStateException("File UID must not be null");
		}
		
		if(fileName != null) {
			// line breaks would allow injecting extra headers
			res.setHeader("Content-Disposition", "attachment;filename=" + fileName.replaceAll("[\\r\\n]", ""));
		}
		if(contentType != null) {
			res.setContentType(contentType);
		}
		
		MediaTracker instance = MediaTracker.getInstance();
		byte[] bytes = instance.getBytes(uid);
		if(bytes != null){
			res.setContentLength(bytes.length);
			res.getOutputStream().write(bytes, 0, bytes.length);
		} else {
			// Unknown or already disposed ids get 400 Bad Request, with the id echoed in the
			// message.
			res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Identifier " + uid + " is not linked to any media.");
		}
					
	}

}
