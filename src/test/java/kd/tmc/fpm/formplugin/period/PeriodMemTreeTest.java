/*
 * Tests PeriodMemTree, which builds period dimension members for a system from PeriodParamInfo
 * flags and saves them to fpm_member and to cube SYS01. Before each test the driver is reset and
 * both the screen and the cube are checked empty. The period data is then loaded and user 1 logs
 * in. createTree takes a start year and a year count and returns a pair: on the left the years it
 * created, on the right the years already present, which it leaves as they are. The tests cover
 * nesting and numbering, week tiling by start day, whole-period trees, day-only trees, and when
 * cube sync happens relative to the transaction.
 */
package kd.tmc.fpm.formplugin.period;

import static org.junit.jupiter.api.Assertions.*;

import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.stub.Cube;
import kd.bos.stub.Driver;
import kd.bos.stub.Screen;
import kd.tmc.fpm.common.enums.WeekEnum;

class PeriodMemTreeTest {

    /**
     * Columns read back for every member; members() sorts its rows by startdate.
     */
    private static final String FIELDS = "id,number,parent,level,isleaf,longnumber,sortcode,periodtype,startdate,enddate,year,serial,sumtype,dimension,appid,dimtype";

    @BeforeEach
    void start() {
        Driver.reset();
        assertTrue(Screen.lines().isEmpty());
        assertTrue(Cube.members("SYS01").isEmpty());
        Driver.loadData("period/period.json");
        Driver.login(1L, "fpm");
    }

    /**
     * Report type 11 and app fpm are shared; only the model and the week start day vary per test.
     */
    private static PeriodParamInfo params(String model, WeekEnum startNode) {
        PeriodParamInfo p = new PeriodParamInfo();
        p.setModel(model);
        p.setReportType(11L);
        p.setAppId("fpm");
        p.setStartNode(startNode);
        return p;
    }

    private static PeriodMemTree tree(PeriodParamInfo p) {
        PeriodMemTree tree = new PeriodMemTree(p);
        // Dimension 31 ends up on every saved member, as the first test checks.
        tree.setDimension(31L);
        return tree;
    }

    private static List<DynamicObject> members(String periodType) {
        // A null filter returns the members of every period type.
        QFilter[] f = periodType == null ? null : new QFilter("periodtype", "=", periodType).toArray();
        return QueryServiceHelper.query("fpm_member", FIELDS, f, "startdate");
    }

    private static String day(Date d) {
        // The English locale keeps weekday names such as Tue independent of the machine locale,
        // which the week checks rely on.
        return new SimpleDateFormat("yyyy-MM-dd EEE", Locale.ENGLISH).format(d);
    }

    @Test
    void createTreeSavesEveryGranularityOfTwoYearsNestedAsTheInFlagsSay() {
        PeriodParamInfo p = params("21", WeekEnum.MONDAY);
        p.setHasYear(true);
        p.setHasHalfYear(true);
        p.setHasQuarter(true);
        p.setHalfYearInQuarter(true);
        p.setHasMonth(true);
        p.setQuarterinMonth(true);
        p.setHastenDay(true);
        p.setMonthInTenday(true);
        p.setHasYearWeek(true);
        p.setHasMonthWeek(true);
        p.setMonthInMonthWeek(true);
        p.setHasDay(true);
        p.setTenDayInDay(true);
        PeriodMemTree tree = tree(p);

        // Both years, 2024 and 2025, are created and none is reported as already present.
        assertEquals(Pair.of("[FY2024][FY2025]", ""), tree.createTree(2024, 2));
        List<DynamicObject> rows = members(null);
        Map<Long, DynamicObject> byId = rows.stream().collect(Collectors.toMap(r -> r.getLong("id"), r -> r));
        Set<Long> parents = new HashSet<>();
        for (DynamicObject r : rows) {
            assertEquals(r.getString("longnumber"), r.getString("sortcode"));
            assertEquals("plus", r.getString("sumtype"));
            assertEquals(31L, r.getLong("dimension"));
            assertEquals("period", r.getString("dimtype"));
            // A member whose parent is not among the saved rows is a year root: type Y, level 1,
            // and a long number directly under RT01.
            DynamicObject parent = byId.get(r.getLong("parent"));
            if (parent == null) {
                assertEquals("Y", r.getString("periodtype"));
                assertEquals(1, r.getInt("level"));
                assertEquals("RT01." + r.getString("number"), r.getString("longnumber"));
                continue;
            }
            parents.add(parent.getLong("id"));
            assertEquals(parent.getInt("level") + 1, r.getInt("level"));
            // A long number is the parent's long number plus the member's own number, and a
            // child's date range lies within its parent's.
            assertEquals(parent.getString("longnumber") + "." + r.getString("number"), r.getString("longnumber"));
            assertFalse(r.getDate("startdate").before(parent.getDate("startdate")));
            assertFalse(r.getDate("enddate").after(parent.getDate("enddate")));
        }
        // A member is a leaf exactly when no other member names it as parent.
        rows.forEach(r -> assertEquals(!parents.contains(r.getLong("id")), r.getBoolean("isleaf"), r.getString("number")));
        // 8 棵树各一个年；半年在半年树与季度树；季度在季度树与月树；月在月、旬、月周树
        Map<String, Long> count2024 = rows.stream().filter(r -> r.getInt("year") == 2024)
                .collect(Collectors.groupingBy(r -> r.getString("periodtype"), Collectors.counting()));
        // Beyond the note above, the 36 ten-days of a year appear twice (in the ten-day tree and
        // in the day tree under ten-days), giving 72; days count 366 because 2024 is a leap year.
        assertEquals(Map.of("Y", 8L, "HY", 4L, "Q", 8L, "M", 36L, "TD", 72L, "D", 366L, "YW", 53L, "MW", 59L), count2024);
        DynamicObject mar5 = rows.stream().filter(r -> "TD_D_Y2024.M03.D05".equals(r.getString("number"))).findFirst().get();
        // The day tree chain runs from year to month to ten-day TD01 to day D05, since March 5
        // falls in the first ten days.
        assertEquals("RT01.TD_D_Y2024.TD_D_Y2024.M03.TD01.TD_D_Y2024.M03.D05", mar5.getString("longnumber"));
        // Every saved member also reached the cube.
        assertEquals(rows.size(), Cube.members("SYS01").size());

        // A repeat call finds both years, lists them on the right, saves no rows and shows no
        // message.
        assertEquals(Pair.of("", "[FY2024],[FY2025]"), tree.createTree(2024, 2));
        assertEquals(rows.size(), members(null).size());
        assertTrue(Screen.lines().isEmpty());
    }

    @Test
    void weekMembersFollowTheStartDayAndTileTheYearAndEachMonth() {
        // 2019-01-01 是周二，即周三起始的前一天：第一周并入下一周
        PeriodParamInfo p = params("21", WeekEnum.WEDNESDAY);
        p.setHasYearWeek(true);
        p.setHasMonthWeek(true);
        tree(p).createTree(2019, 1);
        List<DynamicObject> yearWeeks = members("YW");
        assertEquals("2019-01-01 Tue", day(yearWeeks.get(0).getDate("startdate")));
        // The first year week runs from Tue Jan 1 to Tue Jan 8: the single day before the first
        // Wednesday is folded into the following week.
        assertEquals("2019-01-08 Tue", day(yearWeeks.get(0).getDate("enddate")));
        assertEquals("2019-12-31 Tue", day(yearWeeks.get(yearWeeks.size() - 1).getDate("enddate")));
        List<DynamicObject> monthWeeks = members("MW");
        for (List<DynamicObject> weeks : List.of(yearWeeks, monthWeeks)) {
            for (int i = 1; i < weeks.size(); i++) {
                String start = day(weeks.get(i).getDate("startdate"));
                String prevEnd = day(weeks.get(i - 1).getDate("enddate"));
                Calendar c = Calendar.getInstance();
                c.setTime(weeks.get(i - 1).getDate("enddate"));
                c.add(Calendar.DATE, 1);
                // Each week starts the day after the previous one ends, so the weeks leave no gap
                // and no overlap; the previous end date is the failure message.
                assertEquals(day(c.getTime()), start, prevEnd);
                // A week starts on Wednesday unless it starts on the 1st of a month, as the first
                // week of the year and each month's first week do.
                assertTrue(start.endsWith("Wed") || start.substring(8, 10).equals("01"), start);
            }
        }
        // 月周不跨月：每月第一周从 1 日开始，末周到月末
        DynamicObject feb1 = monthWeeks.stream().filter(w -> w.getLong("serial") == 201L).findFirst().get();
        assertEquals("2019-02-01 Fri", day(feb1.getDate("startdate")));
        assertEquals("2019-02-05 Tue", day(feb1.getDate("enddate")));
    }

    @Test
    void wholeTreeDaysInYearWeeksSitUnderTheWeeks() {
        PeriodParamInfo p = params("21", WeekEnum.MONDAY);
        p.setHasDay(true);
        p.setYearWeekInDay(true);
        PeriodMemTree tree = tree(p);
        // With a whole-period tree and days placed in year weeks, only year, year week and day
        // members are saved.
        tree.setWholePeriodTree(true);
        tree.createTree(2024, 1);
        assertEquals(Set.of("Y", "YW", "D"), members(null).stream().map(r -> r.getString("periodtype")).collect(Collectors.toSet()));
        // Index 9 by start date is Jan 10, and its parent is a year week rather than a month.
        DynamicObject jan10 = members("D").get(9);
        assertEquals("YW", QueryServiceHelper.queryOne("fpm_member", "periodtype",
                new QFilter("id", "=", jan10.getLong("parent")).toArray()).getString("periodtype"));
    }

    /** 没有年、半年、季及月归属时年成员用 FY；组合前缀不在前缀表里，年的 serial 尾数为 0 */
    @Test
    void dayOnlyTreeNumbersItsYearWithFyAndDefaultsTheAppId() {
        PeriodParamInfo p = params("21", WeekEnum.MONDAY);
        p.setHasDay(true);
        p.setTenDayInDay(true);
        // With a null app id the saved year still carries fpm.
        p.setAppId(null);
        // The one-argument call builds 2023; the later two-argument call for the same year finds
        // it already present.
        tree(p).createTree(2023);
        DynamicObject year = members("Y").get(0);
        assertEquals("TD_D_FY2023", year.getString("number"));
        assertEquals(202300L, year.getLong("serial"));
        assertEquals("fpm", year.getString("appid"));
        assertEquals(Pair.of("", "[FY2023]"), tree(p).createTree(2023, 1));
        // 2023 is not a leap year, so there are 365 days.
        assertEquals(365, members("D").size());
        // Index 10 is Jan 11, which falls in the second ten-day, TD02, while Mar 5 above fell in
        // TD01.
        assertEquals("RT01.TD_D_FY2023.TD_D_FY2023.M01.TD02.TD_D_FY2023.M01.D11", members("D").get(10).getString("longnumber"));
    }

    @Test
    void membersSyncToTheCubeOnlyAfterCommitAndAFailingSyncKeepsTheSave() {
        PeriodParamInfo p = params("21", WeekEnum.MONDAY);
        p.setHasMonth(true);
        // Inside the open outer transaction the members are saved but not yet synced, so the cube
        // is still empty before the transaction closes.
        try (TXHandle outer = TX.required()) {
            tree(p).createTree(2024, 1);
            assertTrue(Cube.members("SYS01").isEmpty());
        }
        List<Map<String, Object>> synced = Cube.members("SYS01");
        // 13 is one year plus 12 months.
        assertEquals(13, synced.size());
        Map<String, Object> march = synced.stream().filter(m -> "M_FY2024.Q01.M03".equals(m.get("number"))).findFirst().get();
        // In the cube, March hangs directly under the year, even though its number contains Q01.
        assertEquals("M_FY2024", march.get("parent"));

        // 体系没有编码：cube 拒收，交给 handlerException，已保存的成员不撤销
        PeriodParamInfo unnumbered = params("22", WeekEnum.MONDAY);
        unnumbered.setHasMonth(true);
        // Model 22 has no number, so the cube refuses the members; handlerException deals with
        // that, and the year is still reported as created.
        assertEquals(Pair.of("[FY2024]", ""), tree(unnumbered).createTree(2024, 1));
        // 26 is two sets of one year plus 12 months, so both trees were saved.
        assertEquals(26, members("M").size() + members("Y").size());
        // The cube still holds only the first 13 members.
        assertEquals(13, Cube.members("SYS01").size());

        // With the startmutilsync config entry removed, the 2025 members are saved (39 = 3 × 13)
        // but none are sent to the cube.
        DeleteServiceHelper.delete("fpm_globalconfig", new QFilter("key", "=", "startmutilsync").toArray());
        tree(p).createTree(2025, 1);
        assertEquals(13, Cube.members("SYS01").size());
        assertEquals(39, members("M").size() + members("Y").size());
    }
}
