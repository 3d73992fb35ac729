// 启动示例：装样例数据、登录，打开选择操作的对话框（选中保存、审核），点确定，打印返回给父页面的数据
import java.util.*;
import kd.bos.stub.Driver;
import kd.bos.stub.host.FormView;

Driver.reset();
Driver.loadData("examples/data.json");
Driver.login(1L, "fpm");
Map<String, Object> params = new HashMap<>();
params.put("operator", List.of(Map.of("key", "save", "name", "保存", "type", "save"),
        Map.of("key", "submit", "name", "提交", "type", "submit"),
        Map.of("key", "audit", "name", "审核", "type", "audit")));
params.put("operator_selected", List.of("save", "audit"));
FormView view = Driver.openForm("fpm_operationedit", params);
view.click("btnok");
System.out.println("returned: " + view.getReturnData());
/exit
