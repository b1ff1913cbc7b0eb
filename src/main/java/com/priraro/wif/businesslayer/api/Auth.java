/*
 * Builds the Authorization header value for signed requests. A random GUID-shaped nonce and the
 * current epoch-millisecond timestamp are joined with the JSON body text (if any) and the user's
 * private key. The MD5 hex digest of that string becomes the signature, sent with the public key,
 * nonce and timestamp.
 */
package com.priraro.wif.businesslayer.api;

import com.priraro.wif.datalayer.classes.User;

import java.security.MessageDigest;
import java.util.Date;

import org.json.JSONObject;

public class Auth
{
    // UTILITIES
    private static String generateUTCTimestamp()
    {
        return String.valueOf( new Date().getTime() );
    }

    private static String s4()
    {
        // Adding 1.0 before scaling gives 0x10000 to 0x20000, always five hex digits, so dropping
        // the first leaves four zero-padded ones; e.g. 0.03 gives 0x107AE, so "07ae".
        return String.format( "%x", ( int )Math.floor( ( 1.0 + ( float )Math.random() ) * 0x10000 ) ).substring( 1 );
    }

    private static String generateGUID()
    {
        // Groups of 8-4-4-4-12 hex digits, the shape of a GUID.
        return s4() + s4() + "-" + s4() + "-" + s4() + "-" + s4() + "-" + s4() + s4() + s4();
    }

    private static String md5( String in )
    {
        MessageDigest digest;
        byte[] hash = new byte[ 1 ];

        try
        {
            digest = MessageDigest.getInstance( "MD5" );
            // getBytes uses the platform default charset, so non-ASCII text hashes according to
            // it.
            hash = digest.digest( in.getBytes() );
        }
        catch( Exception ignored )
        {
        }

        StringBuilder hex = new StringBuilder();

        for( byte b : hash )
        {
            // %02x keeps leading zeros, so each byte gives two hex digits and MD5 gives 32.
            hex.append( String.format( "%02x", b ) );
        }

        return hex.toString();
    }

    // GENERATE AUTHORISATION
    public static String generateAuthorisationHeader( User user, JSONObject params )
    {
        String privateKey = user.getPrivateKey();
        String publicKey = user.getPublicKey();
        String nonce = generateGUID();
        String timestamp = generateUTCTimestamp();

        String signatureString = nonce + timestamp;

        if( params != null )
        {
            // toString gives the compact JSON text of the body that callAPI queues.
            signatureString += params.toString();
        }

        signatureString += privateKey;

        String signature = md5( signatureString );
        // The private key is only hashed and never placed in the header.
        String headerString = "publicKey=\"" + publicKey + "\" nonce=\"" + nonce + "\" timestamp=\"" + timestamp + "\" signature=\"" + signature + "\"";

        return headerString;
    }
}
