package com.evrerix.croatoanluno;

/**
 * Static and non-final, so any class can read or replace it.
 */
public class Define {
    // Generate your public key from The Market Developer Console
    public static String base64EncodedPublicKey = 
    		"YOUR_BASE64_ENCODED_PUBLIC_KEY";
}
