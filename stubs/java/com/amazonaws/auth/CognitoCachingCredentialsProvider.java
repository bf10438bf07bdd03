/*
 * Replacement for AWS Cognito's credentials provider (AWS can't be had here): the identity is one
 * id per install, kept in the app's preferences; the storage replacement files uploads under it.
 */
package com.amazonaws.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.regions.Regions;

import java.util.UUID;

public class CognitoCachingCredentialsProvider {
    private final Context m_context;

    public CognitoCachingCredentialsProvider(Context context, String szAccountId, String szPoolId, String szUnauthRole, String szAuthRole, Regions region) {
        m_context = context.getApplicationContext();
    }

    public Context getContext() {
        return m_context;
    }

    public String getIdentityId() {
        SharedPreferences pref = m_context.getSharedPreferences("cognito_identity", Context.MODE_PRIVATE);
        String szId = pref.getString("identityId", null);
        if (szId == null) {
            szId = "us-east-1:" + UUID.randomUUID();
            pref.edit().putString("identityId", szId).apply();
        }
        return szId;
    }
}
