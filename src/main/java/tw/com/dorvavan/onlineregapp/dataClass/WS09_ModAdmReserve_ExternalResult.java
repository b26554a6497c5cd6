/*
 * Gson fills the private fields by reflection, so a key missing from the reply leaves its field
 * null and its getter returns null. Every value, numbers included, is held as a String.
 */
package tw.com.dorvavan.onlineregapp.dataClass;

import java.util.List;

/**
 * Gson model of the WS08_QryAdmReserve_External reply (the admission reservations), though named
 * after WS09. Field names equal the JSON keys.
 */
public class WS09_ModAdmReserve_ExternalResult {
  private String isSuccess;
  private String message;
  private List<LitResult> resultList;

  public String getIsSuccess() {
    return isSuccess;
  }

  public String getMessage() {
    return message;
  }

  public List<LitResult> getResultList() {
    return resultList;
  }

  /**
   * One reservation. chRsPDate is an ROC yyyMMdd date; roomtype is the 1-based room type number.
   */
  public static class LitResult {
    /**
     * Capitalised to match the reply's key; renaming any field here breaks its mapping.
     */
    private String PaName;
    private String DeptID;
    private String DeptName;
    private String DrId;
    private String DrName;
    /**
     * Room type number as text. DeptID, DrId, roomtype1, roomtype2 and chRsPDate are sent back
     * unchanged when a reservation's room type is changed.
     */
    private String roomtype;
    private String roomname;
    private String roomtype1;
    private String roomtype2;
    private String chRsPDate;

    public String getPaName() {
      return PaName;
    }

    public String getDeptID() {
      return DeptID;
    }

    public String getDeptName() {
      return DeptName;
    }

    public String getDrId() {
      return DrId;
    }

    public String getDrName() {
      return DrName;
    }

    public String getRoomtype() {
      return roomtype;
    }

    public String getRoomname() {
      return roomname;
    }

    public String getRoomtype1() {
      return roomtype1;
    }

    public String getRoomtype2() {
      return roomtype2;
    }

    public String getChRsPDate() {
      return chRsPDate;
    }
  }
}
