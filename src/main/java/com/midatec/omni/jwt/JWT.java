/*
 * Splits a token on dots, base64url-decodes the middle part, parses it as a JSON object and stores
 * each top-level key with its value as a Claim. The header and signature parts are never read. The
 * same map is handed out by getClaims, so callers see exactly what the constructor stored.
 */
package com.midatec.omni.jwt;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A JSON Web Token, decoded: header.payload.signature, each part base64url. The payload's claims are read; the
 * signature is not checked.
 */
public class JWT {
    private final Map<String, Claim> mClaims = new HashMap<>();

    /**
     * @throws IllegalArgumentException when the token has not three parts or its payload is not base64url JSON
     */
    public JWT(String token) {
        // The -1 limit keeps trailing empty parts, so "h.p." still yields three parts and passes
        // the check, while "h.p" yields two and is rejected.
        String[] parts = token.split("\\.", -1);
        if (parts.length != 3) {
            throw new IllegalArgumentException("a JWT has three parts: " + token);
        }
        try {
            // A malformed base64 payload makes the decoder throw IllegalArgumentException itself,
            // and it passes through unwrapped.
            JSONObject payload = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            for (Iterator<String> keys = payload.keys(); keys.hasNext(); ) {
                String key = keys.next();
                mClaims.put(key, new Claim(payload.get(key)));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("the JWT's payload is not JSON", e);
        }
    }

    public Map<String, Claim> getClaims() {
        return mClaims;
    }
}
