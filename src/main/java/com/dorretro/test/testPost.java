/*
 * JUnit 3 tests: testAdd posts a "username" form field to a local server through
 * PostFile.postParams and expects the body "hello"; an IOException is printed and leaves result
 * empty, so the comparison then fails.
 */
package com.dorretro.test;

import com.dorretro.util.PostFile;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

public class testPost extends TestCase{
	
	public void testAdd() {
		String key = "tt";
		 try {
			URLEncoder.encode(key, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		Map<String,String> params = new HashMap<String,String>(); 
		params.put("username", key);
		
		String url = "http://localhost:8000/userinfos/new";
		String result = "";
		try {
			result = PostFile.postParams(url, params);
		} catch (IOException e) {
			e.printStackTrace();
		}  
		assertEquals(result, "hello");
	}
	
	public void testMMM() {
		assertEquals(3,13);
	}
	
}
