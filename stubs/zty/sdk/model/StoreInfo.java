package zty.sdk.model;

/** Stand-in for the publisher's login, payment and cloud-save SDK, which no registry serves. */
public class StoreInfo {
}
