/*
 * Holds one row of twelve String fields, with a getter and a setter for each and no other logic.
 * Implementing Serializable lets an instance be written with Java serialization, for example as an
 * Intent or Bundle extra.
 */
package tw.com.dorvavan.onlineregapp.dataClass;

public class DepartmentDetail implements java.io.Serializable {
  /**
   * Every field starts null under the no-arg constructor and stays null until its setter runs. No
   * field is validated, trimmed or checked for format.
   */
  private String chSecNo;
  private String chSecName;
  private String chSeeDate;
  private String weekDay;
  private String chPNC;
  private String chRoom;
  private String chRoomName;
  private String chDocNo;
  private String chDocName;
  private String chStatusCode;
  private String chStatusName;
  private String memo;

  /**
   * The empty constructor lets callers fill the fields one at a time through the setters.
   */
  public DepartmentDetail() {}

  /**
   * All twelve arguments are Strings taken by position, so swapping two of them still compiles.
   * Their order matches the field declarations above.
   */
  public DepartmentDetail(
      String chSecNo,
      String chSecName,
      String chSeeDate,
      String weekDay,
      String chPNC,
      String chRoom,
      String chRoomName,
      String chDocNo,
      String chDocName,
      String chStatusCode,
      String chStatusName,
      String memo) {
    this.chSecNo = chSecNo;
    this.chSecName = chSecName;
    this.chSeeDate = chSeeDate;
    this.weekDay = weekDay;
    this.chPNC = chPNC;
    this.chRoom = chRoom;
    this.chRoomName = chRoomName;
    this.chDocNo = chDocNo;
    this.chDocName = chDocName;
    this.chStatusCode = chStatusCode;
    this.chStatusName = chStatusName;
    this.memo = memo;
  }

  /**
   * Setters store whatever they are given, null and empty strings included.
   */
  public void setChSecNo(String chSecNo) {
    this.chSecNo = chSecNo;
  }

  public void setChSecName(String chSecName) {
    this.chSecName = chSecName;
  }

  public void setChSeeDate(String chSeeDate) {
    this.chSeeDate = chSeeDate;
  }

  public void setWeekDay(String weekDay) {
    this.weekDay = weekDay;
  }

  public void setChPNC(String chPNC) {
    this.chPNC = chPNC;
  }

  public void setChRoom(String chRoom) {
    this.chRoom = chRoom;
  }

  public void setChRoomName(String chRoomName) {
    this.chRoomName = chRoomName;
  }

  public void setChDocNo(String chDocNo) {
    this.chDocNo = chDocNo;
  }

  public void setChDocName(String chDocName) {
    this.chDocName = chDocName;
  }

  public void setChStatusCode(String chStatusCode) {
    this.chStatusCode = chStatusCode;
  }

  public void setChStatusName(String chStatusName) {
    this.chStatusName = chStatusName;
  }

  public void setMemo(String memo) {
    this.memo = memo;
  }

  /**
   * Getters hand back the stored reference. Since Strings are immutable, callers cannot alter this
   * object through them.
   */
  public String getChSecNo() {
    return chSecNo;
  }

  public String getChSecName() {
    return chSecName;
  }

  public String getChSeeDate() {
    return chSeeDate;
  }

  public String getWeekDay() {
    return weekDay;
  }

  public String getChPNC() {
    return chPNC;
  }

  public String getChRoom() {
    return chRoom;
  }

  public String getChRoomName() {
    return chRoomName;
  }

  public String getChDocNo() {
    return chDocNo;
  }

  public String getChDocName() {
    return chDocName;
  }

  public String getChStatusCode() {
    return chStatusCode;
  }

  public String getChStatusName() {
    return chStatusName;
  }

  public String getMemo() {
    return memo;
  }
}
