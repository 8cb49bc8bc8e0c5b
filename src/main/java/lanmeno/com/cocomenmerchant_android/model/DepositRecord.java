package lanmeno.com.cocomenmerchant_android.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One row of the deposit list or of the prize exchange list. The comments name the server's
 * field that AccountInfoTask (deposit) or PrizeListTask (prize) reads into it.
 */
public class DepositRecord {
    /** CreateDateTime. */
    public Date date;
    /** UpdateDateTime: when it was checked or exchanged. */
    public Date updateTime;
    /** Prize: DueDateTime. */
    public Date dueDate;
    /** MemberAccount. */
    public String account;
    /** Deposit: StatusName; prize: Status. */
    public String statusText;
    /** Deposit: StatusId (0 pending, 1 approved, 2 refused). */
    public int statusCode;
    /** Prize: PrizeTypeName. */
    public String depositLabel;
    /** Prize: PrizeName. */
    public String updateText;
    /** Deposit: Income, the amount. */
    public int income;
    /** Deposit: Deposit, the count. */
    public int deposit;
    /** Deposit: TaskId. */
    public String taskId;
    /** Deposit: AppAccount, the reviewer. */
    public String appAccount;
    /** Prize: ThumbUrl. */
    public List<String> thumbUrls = new ArrayList<String>();
    /** Prize: AwardRecordGuid. */
    public String awardRecordGuid;
    /** Prize: AttributeId. */
    public int attributeId;
}
