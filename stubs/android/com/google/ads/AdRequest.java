/*
 * Stand-in for the legacy AdMob SDK's AdRequest (an ad service, not rebuilt here): the request
 * that AdView.loadAd takes. It carries nothing.
 */
package com.google.ads;

public class AdRequest {
}
