package com.anythink.core.api;

/** Stand-in for the rewarded-video ad SDK, which no registry serves; no ad service is rebuilt. */
public class ATAdInfo {
}
