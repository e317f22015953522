package com.oplus.pantanal.seedling;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.oplus.pantanal.seedling.bean.SeedlingCard;

import java.util.List;

/**
 * Stand-in for the launcher card SDK's provider base (the card host is another program, which no
 * registry serves). A card is a content provider: the host calls the lifecycle callbacks below
 * (subscribe, show, size, hide, unsubscribe, destroy) and sends the card page's key presses
 * through call(method, arg, extras). Every callback does nothing here; the card overrides the ones
 * it needs. The provider serves no rows of its own.
 */
public abstract class SeedlingCardWidgetProvider extends ContentProvider {

    public void onCardCreate(Context context, SeedlingCard card) {
    }

    public void onUpdateData(Context context, SeedlingCard card, Bundle data) {
    }

    public void onCardObserve(Context context, List<SeedlingCard> cards) {
    }

    public void onSubscribed(Context context, SeedlingCard card) {
    }

    public void onShow(Context context, SeedlingCard card) {
    }

    public void onHide(Context context, SeedlingCard card) {
    }

    public void onSizeChanged(Context context, SeedlingCard card, int newWidth, int newHeight) {
    }

    public void onUnSubscribed(Context context, SeedlingCard card) {
    }

    public void onDestroy(Context context, SeedlingCard card) {
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
