package zty.sdk.em;

/** Stand-in for the publisher's login, payment and cloud-save SDK, which no registry serves. */
public class AgeEnum {
    public enum AGEHINT { EIGHT }
}
