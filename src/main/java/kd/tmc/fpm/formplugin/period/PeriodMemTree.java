/*
 * Generates the period dimension members of a planning model (year, half-year, quarter, month,
 * ten-day, year-week, month-week and day) for one or more fiscal years and saves them as
 * fpm_member records. A root instance holds the PeriodParamInfo and the dimension. createTree(int)
 * turns the chosen granularities into bit flags, and the private createTree(int, int, String)
 * builds one list of leaf nodes per set bit, from coarsest to finest. setHierarchy then links each
 * list to the one before it by date range through setParent, which fills parent, level and
 * longnumber, and initToDyna copies each node into a DynamicObject by reflection. All rows of one
 * flag set are saved in a single transaction, with an optional member sync after commit.
 */
package kd.tmc.fpm.formplugin.period;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.CommitListener;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.ReflectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fpm.business.opservice.shrek.ShrekMemberSyncService;
import kd.tmc.fpm.common.enums.DimsionEnums;
import kd.tmc.fpm.common.enums.MemberSumEnum;
import kd.tmc.fpm.common.enums.WeekEnum;
import kd.tmc.fpm.common.helper.FpmGlobalConfigHelper;
import kd.tmc.fpm.common.utils.DateTimeUtil;
import kd.tmc.fpm.common.utils.GlobalIdUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Each instance is either the root that drives generation, holding paramInfo, dimension and the id
 * that other nodes compare against, or one member built by genTree. The root itself is never among
 * the saved rows, and its children list collects only the top-level members attached to it.
 */
public class PeriodMemTree {

    private final static Log logger = LogFactory.getLog(PeriodMemTree.class);
    /**
     * Filled by setParent as child nodes are attached. It is skipped when fields are copied to the
     * saved object, so the tree shape reaches storage only through parent, level and longnumber.
     */
    private List<PeriodMemTree> children = new ArrayList<>();
    /**
     * Generated when the instance is created and copied into the saved row. A child stores its
     * parent's id in parent, and setParent recognizes the root by comparing ids with this one.
     */
    private Long id = GlobalIdUtil.genGlobalLongId();
    private String name;
    private String number;
    private String status;
    private Long creator;
    private String enable;
    private Long reporttype;
    private String periodtype;
    /**
     * Zero marks a top-level member; setParent writes 0 for members attached directly to the root
     * and the parent's id otherwise.
     */
    private Long parent = 0L;
    /**
     * Starts true for every node and is turned false by setParent once a child is attached, so
     * finest-level members stay leaves.
     */
    private Boolean isleaf = true;
    /**
     * The root keeps level 0, so members attached to it get 1 and each further tree level adds
     * one.
     */
    private int level = 0;
    /**
     * Dot-joined path of numbers built by setParent: the report type's number, then each
     * ancestor's number down to this node's own.
     */
    private String longnumber;
    private Date startdate;
    private Date enddate;
    private Date createTime;
    /**
     * Only the root gets this set; genTree runs on the root and reads every setting from here, so
     * generated nodes leave it null.
     */
    private PeriodParamInfo paramInfo;
    private String dimtype;
    private Long bodysystem;
    /**
     * Only set on the root; initToDyna writes this value into every saved member.
     */
    private Long dimension;
    private Date modifytime;
    private Long modifier;
    private int year;
    /**
     * Ordering value passed to genTree as seq, for example 214 for 14 February or 302 for the
     * second week of March.
     */
    private Long serial;
    /**
     * Entity name used both for the new DynamicObjects and for the existence check in validate.
     */
    private final static String PERIODMEMBER = "fpm_member";
    /**
     * When true, quarter, month, ten-day, month-week and day trees also contain every coarser
     * level among year, half-year, quarter and month, not only the year above them.
     */
    private boolean isWholePeriodTree = false;
    /**
     * setAppid stores fpm when given null; genTree copies paramInfo's app id here.
     */
    private String appid;

    /**
     * Single prefixes are stored as each member's periodtype by genTree. createTree(int) also
     * joins two of them with an underscore, such as Q_M, to start the year member number of a
     * nested tree.
     */
    public final static String PREFIX_Y = "Y";
    public final static String PREFIX_HY = "HY";
    public final static String PREFIX_SE = "Q";
    public final static String PREFIX_M = "M";
    public final static String PREFIX_TD = "TD";
    public final static String PREFIX_MW = "MW";
    public final static String PREFIX_YW = "YW";
    public final static String PREFIX_D = "D";

    /**
     * A prefix's position here sets the last digits of the year member's serial. Combined prefixes
     * such as Q_M are not in the list, so indexOf returns -1 and they add 0.
     */
    private final static List<String> PREFIX_LIST = Arrays.asList(PREFIX_Y, PREFIX_HY, PREFIX_SE, PREFIX_M, PREFIX_TD, PREFIX_MW, PREFIX_YW, PREFIX_D);

    /**
     * Each flag is a separate bit, so adding flags gives the same value as OR-ing them; for
     * example FLAG_YEAR + FLAG_MONTH = 0x1001_0000. A tree gets one level per set bit, ordered by
     * the checks in the private createTree.
     */
    private final static int FLAG_YEAR = 0x1000_0000;
    private final static int FLAG_WEEK_YEAR = 0x200_0000;
    private final static int FLAG_HALF_YEAR = 0x100_0000;
    private final static int FLAG_QUARTER = 0x10_0000;
    private final static int FLAG_MONTH = 0x1_0000;
    private final static int FLAG_TENDAYS = 0x1000;
    private final static int FLAG_WEEK_MONTH = 0x100;
    private final static int FLAG_DAY = 0x10;

    public PeriodMemTree() {

    }

    /**
     * Builds a root generator. paramInfo must be set before any createTree call, since every
     * generation path reads it.
     */
    public PeriodMemTree(PeriodParamInfo paramInfo) {
        this.paramInfo = paramInfo;
    }

    /**
     * Copies every instance field of the given node into a new fpm_member object, under the
     * property of the same name, walking up the class chain and skipping static, synthetic and
     * tree-building fields. The dimension is then taken from this instance rather than the node,
     * because genTree never sets one on generated nodes. sumtype is always PLUS and sortcode
     * equals longnumber, so sorting follows the hierarchy path built by setParent.
     */
    public DynamicObject initToDyna(PeriodMemTree periodMemTree) {
        DynamicObject periodObj = BusinessDataServiceHelper.newDynamicObject(this.getDynaEntityname());
        // 反射获取对象属性
        Class<?> clazz = periodMemTree.getClass();
        try {
            while (clazz != Object.class) {
                Field[] fields = clazz.getDeclaredFields();
                for (Field field : fields) {
                    String fieldName;
                    if (field.isSynthetic() || Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    ReflectionUtils.makeAccessible(field);
                    fieldName = field.getName();
                    // These fields hold tree links, generation settings or serialization data
                    // rather than member columns, so they are not copied.
                    if (fieldName.equals("children")
                            || fieldName.equals("paramInfo")
                            || fieldName.equals("serialVersionUID")
                            || fieldName.equals("this$0")
                            || fieldName.equals("isWholePeriodTree")) {
                        continue;
                    }
                    periodObj.set(fieldName, field.get(periodMemTree));
                }
                clazz = clazz.getSuperclass();
            }

            periodObj.set("dimension", this.dimension);
            periodObj.set("sumtype", MemberSumEnum.PLUS.getCode());
            periodObj.set("sortcode", periodMemTree.getLongnumber());
            return periodObj;
        } catch (Exception e) {
            // Any reflection or property failure is rethrown as a business exception carrying only
            // the original message.
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * Generates presetYear consecutive years starting at year, skipping each year for which
     * validate finds existing members. It returns the generated years concatenated with no
     * separator and the skipped ones comma-separated. For year 2024, presetYear 3 and members
     * already present for 2025, the pair is [FY2024][FY2026] and [FY2025].
     */
    public Pair<String, String> createTree(int year, int presetYear) {
        StringJoiner successYear = new StringJoiner("");
        StringJoiner errorYear = new StringJoiner(",");
        for (int i = year; i < year + presetYear; i++) {
            if (validate(i)) {
                errorYear.add(String.format("[FY%s]", i));
            } else {
                createTree(i);
                successYear.add(String.format("[FY%s]", i));
            }
        }
        return Pair.of(successYear.toString(), errorYear.toString());

    }

    /**
     * Returns true when fpm_member already holds period members for this model, report type, year
     * and app, a missing app id standing for fpm as in setAppid. When no dimension has been set on
     * this instance, the query is not run and false is returned, so the year is generated without
     * the check.
     */
    private boolean validate(int year) {
        if (this.getDimension() == null)
            return false;
        QFilter modelQFilter = new QFilter("bodysystem", "=", Long.valueOf(paramInfo.getModel())).and("dimtype", "=", DimsionEnums.PERIOD.getNumber());
        QFilter reportQFilter = new QFilter("reporttype", "=", paramInfo.getReportType());
        QFilter yearQFilter = new QFilter("year", "=", year);
        QFilter appQFilter = new QFilter("appid", "=", paramInfo.getAppId() == null ? "fpm" : paramInfo.getAppId());
        return TmcDataServiceHelper.exists(PERIODMEMBER, new QFilter[]{modelQFilter, reportQFilter, yearQFilter, appQFilter});
    }

    /**
     * Builds one separate tree per granularity enabled in paramInfo, and each tree is saved by its
     * own call to the private createTree. Every flag combination includes FLAG_YEAR, so each
     * tree's top level is a year member. The "In" style options add the level that the finer
     * period belongs to and choose a prefix naming both levels for the year member number.
     */
    public void createTree(int year) {

        if (paramInfo.isHasYear()) {
            int flag = FLAG_YEAR;
            createTree(year, flag, PREFIX_Y);
        }
        if (paramInfo.isHasHalfYear()) {
            String pre = PREFIX_HY;
            int flag = FLAG_HALF_YEAR + FLAG_YEAR;
            if (paramInfo.isYearInHYear()) {
                pre = "Y_" + PREFIX_HY;
            }
            createTree(year, flag, pre);
        }
        if (paramInfo.isHasQuarter()) {
            String pre = PREFIX_SE;
            // 非周期模板默认设置季单独列示
            int flag = FLAG_YEAR + FLAG_QUARTER;
            // A whole period tree places quarters under half-years: year, half-year, quarter.
            if (this.isWholePeriodTree) {
                flag = FLAG_YEAR + FLAG_HALF_YEAR + FLAG_QUARTER;
            }
            if (paramInfo.isHalfYearInQuarter()) {
                // OR-ing a bit that is already set leaves the flag unchanged.
                flag |= FLAG_HALF_YEAR;
                pre = PREFIX_HY + "_" + PREFIX_SE;
            }

            // This only changes the prefix. When both options are set, Y_Q replaces HY_Q while the
            // half-year level added above stays in the flag.
            if (paramInfo.isYearInQuarter()) {
                pre = "Y_" + PREFIX_SE;
            }
            createTree(year, flag, pre);
        }

        if (paramInfo.isHasMonth()) {
            String pre = PREFIX_M;
            // 非周期模板默认设置月单独列示
            int flag = FLAG_YEAR + FLAG_MONTH;
            if (this.isWholePeriodTree) {
                flag = FLAG_YEAR + FLAG_HALF_YEAR + FLAG_QUARTER + FLAG_MONTH;
            }
            // 月归属于季度
            if (paramInfo.isQuarterinMonth()) {
                // With both the quarter and half-year options set, the tree becomes year,
                // half-year, quarter, month, but only the prefix of the last matching option
                // survives.
                flag |= FLAG_QUARTER;
                pre = PREFIX_SE + "_" + PREFIX_M;
            }
            // 月归属于半年
            if (paramInfo.isHalfyearinMonth()) {
                flag |= FLAG_HALF_YEAR;
                pre = PREFIX_HY + "_" + PREFIX_M;
            }

            // 月归属于年
            if (paramInfo.isYearInMonth()) {
                // FLAG_YEAR is already in every month flag, so the flag stays as it is; the
                // option's only effect is the Y_M prefix, which overrides the prefixes set above.
                flag |= FLAG_YEAR;
                pre = "Y" + "_" + PREFIX_M;
            }

            createTree(year, flag, pre);
        }

        if (paramInfo.isHastenDay()) {
            String pre = PREFIX_TD;
            // 非周期模板默认设置旬单独列示
            int flag = FLAG_YEAR + FLAG_TENDAYS;
            // In a whole tree, ten-day periods sit under months, with half-year and quarter above
            // them.
            if (this.isWholePeriodTree) {
                flag = FLAG_YEAR + FLAG_HALF_YEAR + FLAG_QUARTER + FLAG_MONTH + FLAG_TENDAYS;
            }
            if (paramInfo.isMonthInTenday()) {
                // Adds the month level so each ten-day period is linked to the month containing
                // its start day.
                flag |= FLAG_MONTH;
                pre = PREFIX_M + "_" + PREFIX_TD;
            }
            createTree(year, flag, pre);
        }

        if (paramInfo.isHasYearWeek()) {
            //年的列不改变
            int flag = FLAG_YEAR + FLAG_WEEK_YEAR;
            createTree(year, flag, PREFIX_YW);
        }

        if (paramInfo.isHasMonthWeek()) {
            String pre = PREFIX_MW;
            // 非周期模板默认设置月周单独列示
            int flag = FLAG_YEAR + FLAG_WEEK_MONTH;
            if (this.isWholePeriodTree) {
                flag = FLAG_YEAR + FLAG_HALF_YEAR + FLAG_QUARTER + FLAG_MONTH + FLAG_WEEK_MONTH;
            }
            if (paramInfo.isMonthInMonthWeek()) {
                // Adds the month level so each month week is linked to the month containing its
                // start day.
                flag |= FLAG_MONTH;
                pre = PREFIX_M + "_" + PREFIX_MW;
            }
            createTree(year, flag, pre);
        }

        if (paramInfo.isHasDay()) {
            String pre = PREFIX_D;
            // 默认年归属日
            int flag = FLAG_YEAR + FLAG_DAY;
            if (this.isWholePeriodTree) {
                flag = FLAG_YEAR + FLAG_HALF_YEAR + FLAG_QUARTER + FLAG_MONTH + FLAG_DAY;
            }
            // Only the first matching option applies: year-week wins over month-week, month-week
            // over ten-day, and ten-day over month. Year weeks cross half-years, quarters and
            // months, so their days sit under year and year-week alone, as the year-week tree does.
            // In the month-week and ten-day branches a month level can be added too, while the
            // prefix still names only the week or ten-day level. For example, month-week plus
            // month-in-day gives year, month, month-week, day with prefix MW_D.
            if (paramInfo.isYearWeekInDay()) {
                flag = FLAG_YEAR + FLAG_WEEK_YEAR + FLAG_DAY;
                pre = PREFIX_YW + "_" + PREFIX_D;
            } else if (paramInfo.isMonthWeekInDay()) {
                flag |= FLAG_WEEK_MONTH;
                pre = PREFIX_MW + "_" + PREFIX_D;
                if (paramInfo.isMonthInDay()) {
                    flag |= FLAG_MONTH;
                }
            } else if (paramInfo.isTenDayInDay()) {
                flag |= FLAG_TENDAYS;
                pre = PREFIX_TD + "_" + PREFIX_D;
                if (paramInfo.isMonthInDay()) {
                    flag |= FLAG_MONTH;
                }
            } else if (paramInfo.isMonthInDay()) {
                flag |= FLAG_MONTH;
                pre = PREFIX_M + "_" + PREFIX_D;
            }
            createTree(year, flag, pre);
        }
    }

    /**
     * Generates the members of one tree for one year, one list per set bit of flag, in the order
     * year, year-week, half-year, quarter, month, month-week, ten-day, day; each list becomes the
     * level below the previous one. After setHierarchy links the lists, all members are converted
     * by initToDyna and saved together in one transaction.
     */
    private void createTree(int year, int flag, String prefix) {
        List<List<PeriodMemTree>> treeList = new ArrayList<>(10);

        // 年度成员
        if ((flag & FLAG_YEAR) == FLAG_YEAR) {
            List<PeriodMemTree> currTreeList = new ArrayList<>(10);
            // For the plain month tree, M sits at index 3, so the 2024 year member gets serial
            // 2024 * 100 + 3 + 1 = 202404.
            int seq = year * 100 + PREFIX_LIST.indexOf(prefix) + 1;
            String name = getTreeName(FLAG_YEAR, year);
            String number = getTreeNumber(prefix, FLAG_YEAR, year);
            currTreeList.add(genTree(name, number, PREFIX_Y, year, 1, 1, 12, 31, seq));
            treeList.add(currTreeList);
        }

        // 年内按周
        if ((flag & FLAG_WEEK_YEAR) == FLAG_WEEK_YEAR) {
            List<PeriodMemTree> currTreeList = new ArrayList<>(10);
            // Weeks start on the configured start node. Its getWeekVal and getPreWeekVal values
            // are compared with DAY_OF_WEEK, so they use Calendar's 1 to 7 numbering.
            WeekEnum customStartNode = paramInfo.getStartNode();
            Calendar calendar = Calendar.getInstance();
            calendar.setFirstDayOfWeek(customStartNode.getWeekVal());
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // If parsing fails, the error is logged and the calendar stays at the current time
                // instead of 1 January.
                calendar.setTime(sdf.parse(String.format("%d-01-01", year)));
            } catch (ParseException e) {
                logger.error("时间设置异常：", e);
            }
            // The last week of the year always ends on 31 December.
            int yearLastDay = 31;
            int week = 1;
            int startDay;
            int endDay;
            int month;
            while (true) {
                month = calendar.get(Calendar.MONTH) + 1;
                startDay = calendar.get(Calendar.DAY_OF_MONTH);
                // Week 1 runs from 1 January up to the day before the next start day.
                if (week == 1) {
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    // When 1 January is the getPreWeekVal day, 7 days are added, so week 1 spans 1
                    // to 8 January.
                    if (dayOfWeek == customStartNode.getPreWeekVal()) { //自定义一周起始节点-1天有效时间
                        calendar.add(Calendar.DATE, 7);
                    } else if (dayOfWeek >= customStartNode.getWeekVal()) {
                        int interval = 6 - (dayOfWeek - customStartNode.getWeekVal());
                        calendar.add(Calendar.DATE, interval);
                    } else if (dayOfWeek < customStartNode.getWeekVal()) {
                        int interval = customStartNode.getWeekVal() - 1 - dayOfWeek;
                        calendar.add(Calendar.DATE, interval);
                    }
                    endDay = calendar.get(Calendar.DAY_OF_MONTH);
                    // Moves the calendar to the first day of week 2.
                    calendar.add(Calendar.DATE, 1);
                } else if (month == 12 && (startDay + 7) >= yearLastDay) {
                    endDay = yearLastDay;
                } else {
                    // A full week ends six days after its start, and the calendar then moves to
                    // the next week's first day.
                    calendar.add(Calendar.DATE, 6);
                    endDay = calendar.get(Calendar.DAY_OF_MONTH);
                    calendar.add(Calendar.DATE, 1);
                }
                String name = getTreeName(FLAG_YEAR, year) + getTreeName(FLAG_WEEK_YEAR, week);
                String number = getTreeNumber(prefix, FLAG_YEAR, year) + "." + getTreeNumber(prefix, FLAG_WEEK_YEAR, week);
                // Both month arguments are the start month. A week from 29 January to 4 February
                // is passed as start day 29 and end day 4, and genTree moves the end into the next
                // month because the start day is larger.
                currTreeList.add(genTree(name, number, PREFIX_YW, year, month, startDay, month, endDay, week));
                // Only the December week ending on day 31 stops the loop and adds the collected
                // weeks.
                if (month == 12 && endDay == yearLastDay) {
                    treeList.add(currTreeList);
                    break;
                }
                week = week + 1;
            }
        }

        // Half-years use fixed dates, 1 January to 30 June and 1 July to 31 December, with serials
        // 1 and 2.
        if ((flag & FLAG_HALF_YEAR) == FLAG_HALF_YEAR) {
            List<PeriodMemTree> currTreeList = new ArrayList<>();
            String name = getTreeName(FLAG_YEAR, year) + getTreeName(FLAG_HALF_YEAR, 1);
            String number = getTreeNumber(prefix, FLAG_YEAR, year) + "." + getTreeNumber(prefix, FLAG_HALF_YEAR, 1);
            currTreeList.add(genTree(name, number, PREFIX_HY, year, 1, 1, 6, 30, 1));
            name = getTreeName(FLAG_YEAR, year) + getTreeName(FLAG_HALF_YEAR, 2);
            number = getTreeNumber(prefix, FLAG_YEAR, year) + "." + getTreeNumber(prefix, FLAG_HALF_YEAR, 2);
            currTreeList.add(genTree(name, number, PREFIX_HY, year, 7, 1, 12, 31, 2));
            treeList.add(currTreeList);
        }

        if ((flag & FLAG_QUARTER) == FLAG_QUARTER) {
            List<PeriodMemTree> currTreeList = new ArrayList<>();
            String name = getTreeName(FLAG_YEAR, year) + getTreeName(FLAG_QUARTER, 1);
            // Quarter numbers always include a half-year segment, HF01 for quarters 1 and 2 and
            // HF02 for quarters 3 and 4, whether or not half-year members are generated. For Q3 of
            // 2024 in the plain quarter tree, the number is Q_Y2024.HF02.Q03.
            String number = getTreeNumber(prefix, FLAG_YEAR, year) + "." + getTreeNumber(prefix, FLAG_HALF_YEAR, 1) + "." + getTreeNumber(prefix, FLAG_QUARTER, 1);
            currTreeList.add(genTree(name, number, PREFIX_SE, year, 1, 1, 3, 31, 1));
            name = getTreeName(FLAG_YEAR, year) + getTreeName(FLAG_QUARTER, 2);
            number = getTreeNumber(prefix, FLAG_YEAR, year) + "." + getTreeNumber(prefix, FLAG_HALF_YEAR, 1) + "." + getTreeNumber(prefix, FLAG_QUARTER, 2);
            currTreeList.add(genTree(name, number, PREFIX_SE, year, 4, 1, 6, 30, 2));
            name = getTreeName(FLAG_YEAR, year) + getTreeName(FLAG_QUARTER, 3);
            number = getTreeNumber(prefix, FLAG_YEAR, year) + "." + getTreeNumber(prefix, FLAG_HALF_YEAR, 2) + "." + getTreeNumber(prefix, FLAG_QUARTER, 3);
            currTreeList.add(genTree(name, number, PREFIX_SE, year, 7, 1, 9, 30, 3));
            name = getTreeName(FLAG_YEAR, year) + getTreeName(FLAG_QUARTER, 4);
            number = getTreeNumber(prefix, FLAG_YEAR, year) + "." + getTreeNumber(prefix, FLAG_HALF_YEAR, 2) + "." + getTreeNumber(prefix, FLAG_QUARTER, 4);
            currTreeList.add(genTree(name, number, PREFIX_SE, year, 10, 1, 12, 31, 4));
            treeList.add(currTreeList);
        }

        // One member per month; the loop stops when adding a month reaches the next year.
        if ((flag & FLAG_MONTH) == FLAG_MONTH) {
            List<PeriodMemTree> currTreeList = new ArrayList<>(10);
            Calendar calendar = this.getYearFirstDayCalendar(year);
            while (calendar.get(Calendar.YEAR) == year) {
                int month = calendar.get(Calendar.MONTH) + 1;
                int endDay = this.getMonthLastDay(year, month - 1);
                String name = getTreeName(FLAG_YEAR, year) + getTreeName(FLAG_MONTH, month);
                // The quarter segment is ceil(month / 3.0), so March gives Q01 and April gives
                // Q02. With prefix M and the _Y year sign, March 2024 is numbered M_Y2024.Q01.M03.
                String number = getTreeNumber(prefix, FLAG_YEAR, year) + "." + getTreeNumber(prefix, FLAG_QUARTER, (int) Math.ceil(month / 3.0)) + "." + getTreeNumber(prefix, FLAG_MONTH, month);
                currTreeList.add(genTree(name, number, PREFIX_M, year, month, 1, month, endDay, month));
                calendar.add(Calendar.MONTH, 1);
            }
            treeList.add(currTreeList);
        }

        // Weeks are counted separately inside each month. Week 1 starts on day 1 and the last week
        // ends on the month's last day, so no month week crosses a month boundary.
        if ((flag & FLAG_WEEK_MONTH) == FLAG_WEEK_MONTH) {
            List<PeriodMemTree> currTreeList = new ArrayList<>(10);
            Calendar calendar = this.getYearFirstDayCalendar(year);
            WeekEnum customStartNode = paramInfo.getStartNode();
            while (calendar.get(Calendar.YEAR) == year) {
                int month = calendar.get(Calendar.MONTH) + 1;
                int monthLastDay = this.getMonthLastDay(year, month - 1);
                int week = 1;
                Calendar inMonthCalendar = Calendar.getInstance();
                inMonthCalendar.setFirstDayOfWeek(customStartNode.getWeekVal());
                // Starts at day 1 of the month held by the outer calendar; the outer calendar
                // advances only when the month's last week is produced.
                inMonthCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0, 0);
                int startDay;
                int endDay;
                while (true) {
                    startDay = inMonthCalendar.get(Calendar.DAY_OF_MONTH);
                    if (week == 1) {
                        //看看一周的系统排序
                        int dayOfWeek = inMonthCalendar.get(Calendar.DAY_OF_WEEK);
                        // Applies the same week-1 rules as the year weeks, but to the first day of
                        // the month.
                        if (dayOfWeek == customStartNode.getPreWeekVal()) { //自定义一周起始节点-1天有效时间
                            inMonthCalendar.add(Calendar.DATE, 7);
                        } else if (dayOfWeek >= customStartNode.getWeekVal()) {
                            int interval = 6 - (dayOfWeek - customStartNode.getWeekVal());
                            inMonthCalendar.add(Calendar.DATE, interval);
                        } else if (dayOfWeek < customStartNode.getWeekVal()) {
                            int interval = customStartNode.getWeekVal() - 1 - dayOfWeek;
                            inMonthCalendar.add(Calendar.DATE, interval);
                        }
                        endDay = inMonthCalendar.get(Calendar.DAY_OF_MONTH);
                        inMonthCalendar.add(Calendar.DATE, 1);
                    } else if ((startDay + 7) >= monthLastDay) {
                        endDay = monthLastDay;
                    } else {
                        inMonthCalendar.add(Calendar.DATE, 6);
                        endDay = inMonthCalendar.get(Calendar.DAY_OF_MONTH);
                        inMonthCalendar.add(Calendar.DATE, 1);
                    }
                    String name = getTreeName(FLAG_YEAR, year) + getTreeName(FLAG_MONTH, month) + getTreeName(FLAG_WEEK_MONTH, week);
                    String number = getTreeNumber(prefix, FLAG_YEAR, year) + "." + getTreeNumber(prefix, FLAG_MONTH, month) + "." + getTreeNumber(prefix, FLAG_WEEK_MONTH, week);
                    // The serial is month * 100 + week, for example 302 for the second week of
                    // March.
                    currTreeList.add(genTree(name, number, PREFIX_MW, year, month, startDay, month, endDay, month * 100 + week));
                    // Reaching the month's last day ends this month's weeks and moves the outer
                    // calendar on; without this step the outer loop would not advance.
                    if (endDay == monthLastDay) {
                        calendar.add(Calendar.MONTH, 1);
                        break;
                    }
                    week++;
                }
            }
            treeList.add(currTreeList);
        }

        // Each month gets three ten-day periods: days 1 to 10, 11 to 20, and 21 to the month's
        // last day.
        if ((flag & FLAG_TENDAYS) == FLAG_TENDAYS) {
            List<PeriodMemTree> currTreeList = new ArrayList<>(10);
            Calendar calendar = this.getYearFirstDayCalendar(year);
            while (calendar.get(Calendar.YEAR) == year) {
                int month = calendar.get(Calendar.MONTH) + 1;
                int lastDay = this.getMonthLastDay(year, month - 1);
                String name = getTreeName(FLAG_YEAR, year) + getTreeName(FLAG_MONTH, month) + getTreeName(FLAG_TENDAYS, 1);
                String number = getTreeNumber(prefix, FLAG_YEAR, year) + "." + getTreeNumber(prefix, FLAG_MONTH, month) + "." + getTreeNumber(prefix, FLAG_TENDAYS, 1);
                // Serials are month * 100 plus 1, 2 or 3, for example 1203 for the last ten days
                // of December.
                currTreeList.add(genTree(name, number, PREFIX_TD, year, month, 1, month, 10, month * 100 + 1));
                name = getTreeName(FLAG_YEAR, year) + getTreeName(FLAG_MONTH, month) + getTreeName(FLAG_TENDAYS, 2);
                number = getTreeNumber(prefix, FLAG_YEAR, year) + "." + getTreeNumber(prefix, FLAG_MONTH, month) + "." + getTreeNumber(prefix, FLAG_TENDAYS, 2);
                currTreeList.add(genTree(name, number, PREFIX_TD, year, month, 11, month, 20, month * 100 + 2));
                name = getTreeName(FLAG_YEAR, year) + getTreeName(FLAG_MONTH, month) + getTreeName(FLAG_TENDAYS, 3);
                number = getTreeNumber(prefix, FLAG_YEAR, year) + "." + getTreeNumber(prefix, FLAG_MONTH, month) + "." + getTreeNumber(prefix, FLAG_TENDAYS, 3);
                currTreeList.add(genTree(name, number, PREFIX_TD, year, month, 21, month, lastDay, month * 100 + 3));
                calendar.add(Calendar.MONTH, 1);
            }
            treeList.add(currTreeList);
        }

        // One member per calendar day, so 366 members in a leap year, each with serial month * 100
        // + day.
        if ((flag & FLAG_DAY) == FLAG_DAY) {
            List<PeriodMemTree> currTreeList = new ArrayList<>(10);
            Calendar calendar = this.getYearFirstDayCalendar(year);
            while (calendar.get(Calendar.YEAR) == year) {
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DATE);

                String name = getTreeName(FLAG_YEAR, year) + getTreeName(FLAG_MONTH, month) + getTreeName(FLAG_DAY, day);
                String number = getTreeNumber(prefix, FLAG_YEAR, year) + "." + getTreeNumber(prefix, FLAG_MONTH, month) + "." + getTreeNumber(prefix, FLAG_DAY, day);
                currTreeList.add(genTree(name, number, PREFIX_D, year, month, day, month, day, month * 100 + day));
                calendar.add(Calendar.DATE, 1);
            }
            treeList.add(currTreeList);
        }

        // Must run before conversion, because parent, level, longnumber and isleaf are set here
        // and then copied into the saved objects.
        setHierarchy(year, treeList);

        List<DynamicObject> periodObjs = treeList.stream().flatMap(Collection::stream)
                .map(this::initToDyna).collect(Collectors.toList());
        // A flag with none of the checked bits produces no members, so nothing is saved and no
        // transaction is opened.
        if (CollectionUtils.isEmpty(periodObjs)) {
            return;
        }
        // The finally block closes this handle on every path, and a failure marks it for rollback
        // before rethrowing.
        TXHandle tx = TX.required();
        try {
            DynamicObject[] saveData = periodObjs.toArray(new DynamicObject[0]);
            SaveServiceHelper.save(saveData);

            // Member sync runs only when the startmutilsync global config is true, and only after
            // the save commits.
            if (FpmGlobalConfigHelper.getBooleanConfigByKey("startmutilsync")) {
                TX.addCommitListener(new CommitListener() {
                    @Override
                    public void onCommitted() {
                        // The save's transaction has already committed when this runs, so the sync
                        // works in a new one. An exception from process or afterProcess is handed
                        // to handlerException and not rethrown.
                        try (TXHandle tx = TX.requiresNew()) {
                            ShrekMemberSyncService shrekMemberSyncService = new ShrekMemberSyncService();
                            try {
                                shrekMemberSyncService.process(saveData);
                                shrekMemberSyncService.afterProcess(saveData);
                            } catch (Exception e) {
                                shrekMemberSyncService.handlerException(saveData);
                            }
                        } catch (Exception e) {
                            throw e;
                        }
                    }
                });
            }
        } catch (Exception e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.close();
        }

    }

    /**
     * Links each list to the one before it. The first list, which is always the year list for
     * flags built by createTree(int), is attached to the root. For each later list, every day of
     * the year is mapped to the previous-level member covering it, and each member is attached to
     * the one mapped to its start date; a month starting on 1 April therefore goes under quarter 2
     * in a quarter list.
     */
    private void setHierarchy(int year, List<List<PeriodMemTree>> treeList) {
        for (int i = 0; i < treeList.size(); i++) {
            List<PeriodMemTree> currTreeList = treeList.get(i);
            // 第一层的直接设置上层节点为所属组织节点
            if (i == 0) {
                for (PeriodMemTree currTree : currTreeList) {
                    this.setParent(this, currTree);
                }
            } else {
                // 前一层级的数据
                List<PeriodMemTree> directPTreeList = treeList.get(i - 1);
                if (directPTreeList.size() == 0)
                    continue;
                Map<String, PeriodMemTree> dateMap = new HashMap<>();
                // 年初日期数据
                Calendar calendar = this.getYearFirstDayCalendar(year);
                int pTreeIdx = 0;
                PeriodMemTree pTree = directPTreeList.get(pTreeIdx);
                while (calendar.get(Calendar.YEAR) == year) {
                    Date curDate = calendar.getTime();
                    // Days and parents both run forward in time, so a single step is taken when
                    // the current parent's end date falls before the current day; that day then
                    // belongs to the next parent.
                    if (pTree.getEndDate().compareTo(curDate) < 0) {
                        // After the last parent ends, the remaining days are left unmapped.
                        if (pTreeIdx == directPTreeList.size() - 1)
                            break;
                        pTree = directPTreeList.get(++pTreeIdx);
                    }
                    String dateStr = DateTimeUtil.formatDate(curDate);
                    dateMap.put(dateStr, pTree);
                    calendar.add(Calendar.DATE, 1);
                }
                for (PeriodMemTree currTree : currTreeList) {
                    String dateStr = DateTimeUtil.formatDate(currTree.getStartDate());
                    PeriodMemTree matchedPTree = dateMap.get(dateStr);
                    // A member whose start date is not in the map is not attached, so it keeps
                    // parent 0, level 0 and no longnumber.
                    if (matchedPTree != null)
                        this.setParent(matchedPTree, currTree);
                }

            }

        }
    }

    /**
     * Builds one dot-separated segment of a member number. The year segment is the tree prefix, a
     * year sign and the year, such as M_Y2024; other segments are a fixed code plus the
     * zero-padded value, such as Q01 or D05. An unknown flag yields null.
     */
    private String getTreeNumber(String prefix, int flag, int val) {
        String valStr = String.format("%02d", val);
        String yearSign = "_Y";
        // 如果没有生成年级别的期间成员,使用FY开头
        if (!paramInfo.isHasYear()
                // 直接层级有无季度
                && !paramInfo.isHasQuarter()
                // 直接层级有无半年
                && !paramInfo.isHasHalfYear()
                // 月归属于年
                && !paramInfo.isYearInMonth()
                // 月归属于季
                && !paramInfo.isQuarterinMonth()
                // 月归属于半年
                && !paramInfo.isHalfyearinMonth()) {
            // The year sign becomes _FY only when none of these year, quarter, half-year or
            // month-ownership options is set. For example, a day-only setup numbers its 2024 year
            // member D_FY2024.
            yearSign = "_FY";
        }
        switch (flag) {
            case FLAG_YEAR:
                return prefix + yearSign + valStr;
            case FLAG_HALF_YEAR:
                return "HF" + valStr;
            case FLAG_QUARTER:
                return "Q" + valStr;
            case FLAG_MONTH:
                return "M" + valStr;
            case FLAG_TENDAYS:
                return "TD" + valStr;
            case FLAG_WEEK_MONTH:
                return "MW" + valStr;
            case FLAG_DAY:
                return "D" +  valStr;
            case FLAG_WEEK_YEAR:
                return "YW" + valStr;
            default:
                break;
        }
        return null;
    }

    /**
     * Builds the display name segment for one level from localized suffixes. Years, months and
     * days use the plain value (2024, 3), while quarters and weeks use the zero-padded one (01).
     * Half-years and ten-day periods pick a fixed name from the value, with any ten-day value
     * other than 1 or 2 naming the last.
     */
    private String getTreeName(int flag, int val) {
        String valStr = String.format("%02d", val);
        switch (flag) {
            case FLAG_YEAR:
                return String.join("", val + "", ResManager.loadKDString("年", "PeriodMemTree_0", "tmc-fpm-formplugin"));
            case FLAG_HALF_YEAR:
                if (val == 1) {
                    return ResManager.loadKDString("上半年", "PeriodMemTree_2", "tmc-fpm-formplugin");
                } else {
                    return ResManager.loadKDString("下半年", "PeriodMemTree_3", "tmc-fpm-formplugin");
                }
            case FLAG_QUARTER:
                return String.join("", valStr, ResManager.loadKDString("季度", "PeriodMemTree_4", "tmc-fpm-formplugin"));
            case FLAG_WEEK_MONTH:
            case FLAG_WEEK_YEAR:
                return String.join("", valStr, ResManager.loadKDString("周", "PeriodMemTree_1", "tmc-fpm-formplugin"));
            case FLAG_MONTH:
                return String.join("", val + "", ResManager.loadKDString("月", "PeriodMemTree_5", "tmc-fpm-formplugin"));
            case FLAG_TENDAYS:
                if (val == 1) {
                    return ResManager.loadKDString("上旬", "PeriodMemTree_6", "tmc-fpm-formplugin");
                } else if (val == 2) {
                    return ResManager.loadKDString("中旬", "PeriodMemTree_7", "tmc-fpm-formplugin");
                } else {
                    return ResManager.loadKDString("下旬", "PeriodMemTree_8", "tmc-fpm-formplugin");
                }
            case FLAG_DAY:
                return String.join("", val + "", ResManager.loadKDString("日", "PeriodMemTree_9", "tmc-fpm-formplugin"));
            default:
                break;
        }
        return null;
    }

    // 设为子节点，并计算中间的数据
    private void setParent(PeriodMemTree parent, PeriodMemTree currTree) {
        // Attaches currTree to parent, then derives currTree's parent id, longnumber and level
        // from that parent.
        parent.getChildren().add(currTree);
        parent.setIsleaf(false);
        // Comparing with this instance's id identifies the root. Members directly under the root
        // get parent 0 and a longnumber beginning with the report type's number, which is loaded
        // from fpm_orgreporttype on each such attach.
        if (this.getId().compareTo(parent.getId()) == 0) {
            currTree.setParent(0L);
            String reportTypeNumber = BusinessDataServiceHelper.loadSingle(paramInfo.getReportType(), "fpm_orgreporttype").getString("number");
            currTree.setLongnumber(reportTypeNumber + "." + currTree.getNumber());
        } else {
            currTree.setParent(parent.getId());
            currTree.setLongnumber(parent.getLongnumber() + "." + currTree.getNumber());
        }
        // Level example: root 0, year 1, quarter 2, month 3.
        currTree.setLevel(parent.getLevel() + 1);
    }

    /**
     * Creates a leaf member for the given year, with its fields taken from paramInfo and the
     * current request user, and its start and end dates built from the given month and day
     * numbers.
     */
    private PeriodMemTree genTree(String name, String number, String type, int year, int startMonth, int startDay, int endMonth, int endDay, int seq) {
        PeriodMemTree tree = new PeriodMemTree();
        tree.setName(name);
        tree.setNumber(number);
        tree.setCreator(Long.valueOf(RequestContext.get().getUserId()));
        tree.setBodysystem(Long.parseLong(this.paramInfo.getModel()));
        tree.setAppid(this.paramInfo.getAppId());
        tree.setDimType(DimsionEnums.PERIOD.getNumber());
        tree.setEnable("1");
        tree.setStatus("C");
        tree.setReportType(paramInfo.getReportType());
        tree.setIsleaf(true);
        tree.setYear(year);
        tree.setSerial(Long.valueOf(seq));
        tree.setPeriodtype(type);
        tree.setCreateTime(DateUtils.getCurrentTime());
        tree.setModifytime(DateUtils.getCurrentTime());
        tree.setModifier(Long.valueOf(RequestContext.get().getUserId()));
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, hence startMonth - 1.
        calendar.set(year, startMonth - 1, startDay, 0, 0, 0);
        Date startDate = DateUtils.getDataFormat(calendar.getTime(), true);
        tree.setStartDate(startDate);
        // A start day later than the end day means the range crosses into the next month, so a
        // start of 29 January with end day 4 becomes 29 January to 4 February.
        if (startDay > endDay)
            endMonth++;
        calendar.set(year, endMonth - 1, endDay, 0, 0, 0);
        Date endDate = DateUtils.getDataFormat(calendar.getTime(), false);
        tree.setEndDate(endDate);
        return tree;
    }

    /**
     * Returns a calendar on 1 January of the year; callers step it by days or months, which the
     * first-day-of-week setting does not affect.
     */
    private Calendar getYearFirstDayCalendar(int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            calendar.setTime(sdf.parse(String.format("%d-01-01", year)));
        } catch (ParseException ignore) {
        }
        return calendar;
    }

    /**
     * 指定年份的月份最后一天
     *
     * @param year  年份
     * @param month 0-11
     * @return 该月最后一天
     */
    private int getMonthLastDay(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // month is zero-based. For year 2024 and month 1, the calendar goes to 1 March and back
        // one day, returning 29.
        calendar.set(year, month, 1, 0, 0, 0);
        // 加一个月
        calendar.add(Calendar.MONTH, 1);
        // 减一天
        calendar.add(Calendar.DATE, -1);
        return calendar.get(Calendar.DATE);
    }


    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        // A null app id is stored as fpm.
        if (appid == null) {
            this.appid = "fpm";
        } else {
            this.appid = appid;
        }
    }

    /**
     * The entity name for every object created by initToDyna and queried by validate.
     */
    public String getDynaEntityname() {
        return PERIODMEMBER;
    }

    public List<PeriodMemTree> getChildren() {
        return children;
    }

    public void setChildren(List<PeriodMemTree> children) {
        this.children = children;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Long getParent() {
        return parent;
    }

    public void setParent(Long parent) {
        this.parent = parent;
    }

    public Boolean getIsleaf() {
        return isleaf;
    }

    public void setIsleaf(Boolean isleaf) {
        this.isleaf = isleaf;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getLongnumber() {
        return longnumber;
    }

    public void setLongnumber(String longnumber) {
        this.longnumber = longnumber;
    }

    public PeriodParamInfo getParamInfo() {
        return paramInfo;
    }

    public void setParamInfo(PeriodParamInfo paramInfo) {
        this.paramInfo = paramInfo;
    }

    public Long getId() {

        return this.id;
    }

    /**
     * Gives this instance a newly generated id each time it is called and returns the same
     * instance.
     */
    public Object readResolve() {
        this.id = GlobalIdUtil.genGlobalLongId();
        return this;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public Long getReportType() {
        return reporttype;
    }

    public void setReportType(Long reportType) {
        this.reporttype = reportType;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getDimType() {
        return dimtype;
    }

    public void setDimType(String dimType) {
        this.dimtype = dimType;
    }

    public Long getBodysystem() {
        return bodysystem;
    }

    public void setBodysystem(Long bodysystem) {
        this.bodysystem = bodysystem;
    }

    public Date getModifytime() {
        return modifytime;
    }

    public void setModifytime(Date modifytime) {
        this.modifytime = modifytime;
    }

    public Long getModifier() {
        return modifier;
    }

    public void setModifier(Long modifier) {
        this.modifier = modifier;
    }

    public Date getStartDate() {
        return startdate;
    }

    public void setStartDate(Date startDate) {
        this.startdate = startDate;
    }

    public Date getEndDate() {
        return enddate;
    }

    public void setEndDate(Date endDate) {
        this.enddate = endDate;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public Long getSerial() {
        return serial;
    }

    public void setSerial(Long serial) {
        this.serial = serial;
    }

    public String getPeriodtype() {
        return periodtype;
    }

    public void setPeriodtype(String periodtype) {
        this.periodtype = periodtype;
    }

    public Long getDimension() {
        return dimension;
    }

    public void setDimension(Long dimension) {
        this.dimension = dimension;
    }

    public boolean isWholePeriodTree() {
        return isWholePeriodTree;
    }

    public void setWholePeriodTree(boolean wholePeriodTree) {
        isWholePeriodTree = wholePeriodTree;
    }
}
