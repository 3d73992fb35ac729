/*
 * Drives the body system list through the stub driver with fixture data and user 1 in fpm. It
 * checks which rows each app and each open mode shows, and what backup copies along with a system.
 * It also checks how export writes and delivers its file, and what import and delete do.
 * Screen.lines() collects every message in order, and index 0 is always the list's own opening, so
 * later indexes count from 1.
 */
package kd.tmc.fpm.formplugin.basesetting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static kd.tmc.fpm.Views.ids;
import static kd.tmc.fpm.Views.lastLine;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.stub.Driver;
import kd.bos.stub.FileService;
import kd.bos.stub.Screen;
import kd.bos.stub.host.ListView;

/**
 * 体系管理列表（fpm_bodysysmanage）：行的过滤、备份、导出、导入、删除，以及作业通知的点击
 */
class BodySysManageListTest {

    @BeforeEach
    void setUp() {
        Driver.reset();
        Driver.loadData("lists/data.json");
        Driver.login(1L, "fpm");
    }

    @Test
    void rowsAreAllowedEnabledSystemsOfTheApp() {
        // 102 未授权，103 编报类型未启用，104 属 cff
        assertEquals(Arrays.asList(101L), ids(Driver.openList("fpm_bodysysmanage", null)));
        // Opening under cff shows only cff's own system.
        assertEquals(Arrays.asList(104L), ids(Driver.openList("fpm_bodysysmanage", null, "cff")));
        // 查找列表只按应用
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId("fpm_bodysysmanage");
        p.setLookUp(true);
        // The lookup list ignores authorisation and enablement, so 102 and 103 appear alongside
        // 101.
        assertEquals(Arrays.asList(101L, 102L, 103L), ids((ListView) Driver.open(p)));
        // cff 同步体系：不按应用
        ListView sync = Driver.openList("fpm_bodysysmanage", Collections.singletonMap("source", "sync_fpm_system"), "cff");
        // A sync_fpm_system source drops the app condition, so fpm's 101 and cff's 104 both show.
        assertEquals(Arrays.asList(101L, 104L), ids(sync));
    }

    @Test
    void backupCopiesTheSystemWithWhatBelongsToIt() {
        ListView v = Driver.openList("fpm_bodysysmanage", null);
        // This first click, with no row selected, produces the tip; the second click, after
        // selecting 101, runs the backup job.
        v.itemClick("bar_copy");
        v.selectListRows(101L);
        v.itemClick("bar_copy");
        assertEquals(Arrays.asList("[form] bos_list list=fpm_bodysysmanage MainNewTabPage {}", "[tip] 请选择要备份的体系数据。",
                "[job] 执行体系备份调度任务 COMPLETED", "[success] 体系备份成功。"), Screen.lines());
        // The backup is refreshed into the list as the second row, after the original 101.
        DynamicObject copy = v.getListRows().get(1);
        assertTrue(copy.getString("number").startsWith("S1_"), copy.getString("number"));
        DynamicObjectCollection members = QueryServiceHelper.query("fpm_member", "id,name,dimension,parent",
                new QFilter("bodysystem", "=", copy.get("id")).toArray(), "name");
        DynamicObject dim = QueryServiceHelper.queryOne("fpm_dimension", "id", new QFilter("bodysystem", "=", copy.get("id")).toArray());
        // 副本的成员指向副本的维度和上级
        assertEquals(Arrays.asList(dim.get("id"), dim.get("id"), members.get(1).get("id")),
                Arrays.asList(members.get(0).get("dimension"), members.get(1).get("dimension"), members.get(0).get("parent")));
        // The user authorisation of the system is copied too, once.
        assertEquals(1, QueryServiceHelper.query("fpm_userauth", "id", new QFilter("bodysys", "=", copy.get("id")).toArray()).size());
    }

    @Test
    void backupOfTwoRowsOrAGoneSystemFails() {
        ListView v = Driver.openList("fpm_bodysysmanage", Collections.singletonMap("source", "sync_fpm_system"), "cff");
        v.selectListRows(101L, 104L);
        v.itemClick("bar_copy");
        // Index 1 is the first message after the list opening.
        assertEquals("[tip] 不支持批量备份，请选择1条数据。", Screen.lines().get(1));
        v.selectListRows(104L);
        // The row stays selected after its system is deleted, so the next backup finds no system.
        DeleteServiceHelper.delete("fpm_bodysysmanage", new QFilter("id", "=", 104L).toArray());
        v.itemClick("bar_copy");
        // 消息自带句号时不留两个句号
        assertEquals("[error] 执行体系备份任务异常：体系不存在或已删除。", Screen.lines().get(3));
    }

    @Test
    void exportWritesTheSystemToAFileAndDownloadsIt() {
        ListView v = Driver.openList("fpm_bodysysmanage", null);
        // Export with no selection reports failure and shows the tip.
        assertTrue(!v.invokeOperation("bodysys_export").isSuccess());
        v.selectListRows(101L);
        v.invokeOperation("bodysys_export");
        List<String> lines = Screen.lines();
        assertEquals(Arrays.asList("[tip] 请选择一条数据进行导出。", "[job] 执行体导出调度任务 COMPLETED"), lines.subList(1, 3));
        // The download line carries the file URL after its fixed prefix.
        String url = lines.get(3).substring("[download] ".length());
        // Takes everything after "path=" to the end, which assumes path is the last query
        // parameter, then URL-decodes it to read the stored file.
        String path = URLDecoder.decode(url.substring(url.indexOf("path=") + 5), StandardCharsets.UTF_8);
        JSONObject file = JSON.parseObject(new String(FileService.get(path), StandardCharsets.UTF_8));
        // The exported JSON has one system, one dimension and two members, keyed by entity name.
        assertEquals(Arrays.asList(1, 1, 2), Arrays.asList(file.getJSONArray("fpm_bodysysmanage").size(),
                file.getJSONArray("fpm_dimension").size(), file.getJSONArray("fpm_member").size()));

        // 点作业通知：结果再交给发起的列表
        Driver.clickJobNotice();
        // Clicking the job notice writes the same download line again as the next message.
        assertEquals(lines.get(3), Screen.lines().get(4));

        DeleteServiceHelper.delete("fpm_bodysysmanage", new QFilter("id", "=", 101L).toArray());
        v.invokeOperation("bodysys_export");
        // Deleting the system before exporting makes the job report that the system no longer
        // exists.
        assertEquals("[error] 执行体系导出任务异常：体系不存在或已删除。", lastLine());
    }

    @Test
    void importOpensItsDialogAndDeleteRefreshes() {
        ListView v = Driver.openList("fpm_bodysysmanage", null, "cff");
        v.invokeOperation("bodysys_import");
        // Import opens fpm_bodysysimport as a modal with no parameters.
        assertEquals("[form] fpm_bodysysimport Modal {}", Screen.lines().get(1));
        v.selectListRows(104L);
        v.invokeOperation("deleteop");
        // After deletion the list is refreshed empty, and the record is gone from storage.
        assertEquals(Collections.emptyList(), ids(v));
        assertTrue(!QueryServiceHelper.exists("fpm_bodysysmanage", 104L));
    }
}
