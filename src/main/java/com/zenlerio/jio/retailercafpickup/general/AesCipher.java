/*
 * Encrypts a string into Base64 text, or decrypts Base64 text back into a string, using AES in ECB
 * mode with PKCS5 padding. The key is built the same way on every call. Any failure along the way
 * makes the method return null instead of throwing.
 */
package com.zenlerio.jio.retailercafpickup.general;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher 
{
	public String encryptOrDecrypt(Context context, String plainText, boolean isDecrypt) 
	{
		Cipher cipher;
		String response = null;
		
		try 
		{
			// The key is the first 16 bytes of the SHA-1 digest of this fixed byte string. Every
			// call on every device therefore derives the same 128-bit AES key, so text encrypted
			// here can later be decrypted here.
			byte[] seed = "SEED_PLACEHOLDER".getBytes();
			// the key comes from the seed itself: a seeded SHA1PRNG gives a new key on each call
			SecretKeySpec skeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(seed), 16), "AES");
			
			cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			byte[] rawByte = plainText.getBytes("UTF-8");
			
			if(isDecrypt)
			{
				cipher.init(Cipher.DECRYPT_MODE, skeySpec);
				
				AppUtils.logIfDebuggable(context, "Before decryption  : " + rawByte);
				byte[] decrypted = cipher.doFinal(Base64.decode(rawByte, Base64.DEFAULT));
				// new String(decrypted) uses the platform default charset, while the encrypt
				// branch takes UTF-8 bytes.
				response = new String(decrypted);
				AppUtils.logIfDebuggable(context, "Decrypted : " + response);
			}
			else
			{
				cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
				
				AppUtils.logIfDebuggable(context, "Before encryption  : " + rawByte);
				response = new String(Base64.encode(cipher.doFinal(rawByte) , Base64.DEFAULT));
				AppUtils.logIfDebuggable(context, "Encrypted : " + response);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			response = null;
		}
		
		return response;
	}
}
