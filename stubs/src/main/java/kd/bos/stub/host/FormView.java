/*
 * 平台的替身（stand-in）内部：表单宿主。打开页面时读元数据（plugins、operations、controls、fields），
 * 建模型、按类型建控件、建插件并按生命周期触发事件；执行操作、弹出子页面、返回数据、关闭回调、确认框；
 * 人能看到的都经 Screen 打印。公开的 person 动作（setValue、click、itemClick、rowClick……）供 Driver 调用。
 */
package kd.bos.stub.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterContainer;
import kd.bos.form.control.Label;
import kd.bos.form.control.SubEntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.stub.DataStore;
import kd.bos.stub.Metadata;
import kd.bos.stub.Screen;
import kd.bos.stub.Session;
import kd.bos.stub.Values;

public class FormView implements IFormView {

    private static final Set<String> TYPES = new LinkedHashSet<>(Arrays.asList("save", "submit", "audit", "unaudit",
            "delete", "refresh", "disable", "enable", "new", "deleteentry", "donothing"));
    private static int pageSeq;
    private static int depth;

    protected final FormShowParameter param;
    protected final FormView parent;
    /** 元数据：表单的；列表为其单据的 */
    protected final JSONObject meta;
    protected final MainEntityType entityType;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final String pageId;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    private final Set<AbstractFormPlugin> itemListeners = new LinkedHashSet<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enable = new HashMap<>();
    private final List<FormView> children = new ArrayList<>();
    private AbstractFormDataModel model;
    private Object returnData;
    private ConfirmCallBackListener confirm;
    private boolean closed;

    protected FormView(FormShowParameter param, FormView parent, String entityId) {
        this(param, parent, entityId, Metadata.raw(entityId));
    }

    /** meta 为 null 时用空元数据 */
    protected FormView(FormShowParameter param, FormView parent, String entityId, JSONObject meta) {
        this.param = param;
        this.parent = parent;
        this.meta = meta == null ? new JSONObject() : meta;
        this.entityType = EntityMetadataCache.getDataEntityType(entityId);
        this.pageId = param.getFormId() + "-" + (++pageSeq);
    }

    /** Driver.reset 用：页面编号从头开始 */
    public static void resetPageSeq() {
        pageSeq = 0;
    }

    /**
     * 打开页面（打印一行 form）：列表参数（带单据标识）开列表，其余开表单或单据
     */
    public static FormView open(FormShowParameter p, FormView parent) {
        if (p.getAppId() == null) {
            p.setAppId(parent != null ? parent.param.getAppId() : Session.getAppId());
        }
        if (p.getOpenStyle().getShowType() == null) {
            p.getOpenStyle().setShowType(parent == null ? ShowType.MainNewTabPage : ShowType.Modal);
        }
        boolean list = p instanceof ListShowParameter && ((ListShowParameter) p).getBillFormId() != null;
        if (list && p.getFormId() == null) {
            p.setFormId("bos_list");
        }
        FormView tab = parent == null ? null : parent.openBillTab(p);
        if (tab != null) {
            return tab;
        }
        Screen.show("form", describe(p));
        FormView v;
        if (list) {
            v = new ListView((ListShowParameter) p, parent);
        } else {
            v = new FormView(p, parent, p.getFormId());
        }
        if (parent != null) {
            parent.children.add(v);
        }
        request(v::start);
        return v;
    }

    /** 本页面开出的、还开着的同一单据：在主页签再打开它时只切到它的页签 */
    private FormView openBillTab(FormShowParameter p) {
        Object pk = p instanceof BillShowParameter ? ((BillShowParameter) p).getPkId() : null;
        if (pk == null || p.getOpenStyle().getShowType() != ShowType.MainNewTabPage) {
            return null;
        }
        for (FormView c : children) {
            if (!c.closed && c.param instanceof BillShowParameter && Objects.equals(p.getFormId(), c.param.getFormId())
                    && Values.eq(((BillShowParameter) c.param).getPkId(), pk)) {
                return c;
            }
        }
        return null;
    }

    /**
     * 一次请求：插件抛出的业务异常在最外层变成错误提示
     */
    public static <T> T request(Supplier<T> action, T failed) {
        depth++;
        try {
            return action.get();
        } catch (KDBizException e) {
            if (depth > 1) {
                throw e;
            }
            Screen.show("error", e.getMessage());
            return failed;
        } finally {
            depth--;
        }
    }

    public static void request(Runnable action) {
        request(() -> {
            action.run();
            return null;
        }, null);
    }

    private void createPlugins() {
        JSONArray names = meta.getJSONArray(pluginsKey());
        for (int i = 0; names != null && i < names.size(); i++) {
            try {
                AbstractFormPlugin p = (AbstractFormPlugin) Class.forName(names.getString(i)).getDeclaredConstructor().newInstance();
                p.setView(this);
                plugins.add(p);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + names.getString(i), e);
            }
        }
    }

    protected void fire(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            event.accept(p);
        }
    }

    /** 生命周期：setView、initialize、registerListener、prepareData、beforeBindData、bindData、afterBindData */
    private void start() {
        model = new AbstractFormDataModel(entityType) {
        };
        model.addDataModelChangeListener(e -> fire(p -> p.propertyChanged(e)));
        createPlugins();
        EventObject e = new EventObject(this);
        fire(AbstractFormPlugin::initialize);
        fire(p -> p.registerListener(e));
        prepareData(e);
        fire(p -> p.beforeBindData(e));
        bindData();
        fire(p -> p.afterBindData(e));
    }

    /** 元数据里列出本页面插件的键 */
    protected String pluginsKey() {
        return "plugins";
    }

    /** 表单：新建数据（createNewData、afterCreateNewData）或读入打开的单据 */
    protected void prepareData(EventObject e) {
        Object pk = param instanceof BillShowParameter ? ((BillShowParameter) param).getPkId() : null;
        if (DataStore.key(pk) != null) {
            if (param.getStatus() == null) {
                param.setStatus(OperationStatus.EDIT);
            }
            load(pk);
        } else {
            if (param.getStatus() == null) {
                param.setStatus(OperationStatus.ADDNEW);
            }
            BizDataEventArgs args = new BizDataEventArgs(this);
            fire(p -> p.createNewData(args));
            model.setDataEntity(new DynamicObject(entityType));
            fire(p -> p.afterCreateNewData(e));
        }
    }

    /** 把数据交给画面：表单的数据已在模型里 */
    protected void bindData() {
    }

    private void load(Object pk) {
        DynamicObject data = BusinessDataServiceHelper.loadSingle(pk, entityType.getName());
        if (data == null) {
            throw new KDBizException("数据不存在或已被删除：" + entityType.getName() + " " + pk);
        }
        model.setDataEntity(data);
    }

    // ---------------------------------------------------------------- IFormView

    @Override
    public IDataModel getModel() {
        return model;
    }

    /** 控件按元数据 controls 的类型建立（"button:操作" 为绑定操作的按钮，"item:操作" 为工具栏项）；未列出的按字段类型 */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> createControl(k, controlType(k)));
    }

    protected String controlType(String key) {
        JSONObject cs = meta.getJSONObject("controls");
        String t = cs == null ? null : cs.getString(key);
        if (t != null) {
            return t.contains(":") ? t.substring(0, t.indexOf(':')) : t;
        }
        IDataEntityProperty p = findProperty(entityType, key);
        if (p == null) {
            return "control";
        }
        switch (p.getKind()) {
            case "entry":
                return "entrygrid";
            case "subentry":
                return "subentrygrid";
            case "basedata":
            case "mulbasedata":
                return "basedata";
            case "combo":
                return "combo";
            case "date":
                return "datetime";
            default:
                return "field";
        }
    }

    protected Control createControl(String key, String type) {
        switch (type) {
            case "button":
                return new Button(key, this);
            case "label":
                return new Label(key, this);
            case "entrygrid":
                return new EntryGrid(key, this);
            case "subentrygrid":
                return new SubEntryGrid(key, this);
            case "attachmentpanel":
                return new AttachmentPanel(key, this);
            case "datetime":
                return new DateTimeEdit(key, this);
            case "combo":
                return new ComboEdit(key, this);
            case "basedata":
                return new BasedataEdit(key, this);
            case "field":
                return new FieldEdit(key, this);
            case "filtercontainer":
                return new FilterContainer(key, this);
            default:
                return new Control(key, this);
        }
    }

    /** 元数据 controls 里 "类型:操作" 绑定的操作 */
    private String boundOperation(String key) {
        JSONObject cs = meta.getJSONObject("controls");
        String t = cs == null ? null : cs.getString(key);
        return t != null && t.contains(":") ? t.substring(t.indexOf(':') + 1) : null;
    }

    static IDataEntityProperty findProperty(DynamicObjectType type, String key) {
        IDataEntityProperty p = type.getProperty(key);
        if (p != null) {
            return p;
        }
        for (IDataEntityProperty e : type.getProperties()) {
            if (e.getItemType() != null && ("entry".equals(e.getKind()) || "subentry".equals(e.getKind()))) {
                p = findProperty(e.getItemType(), key);
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return param;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                if (value == null) {
                    cache.remove(key);
                } else {
                    cache.put(key, value);
                }
            }

            @Override
            public void remove(String key) {
                cache.remove(key);
            }
        };
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public void showForm(FormShowParameter p) {
        open(p, this);
    }

    /** 打开页面时人看到的：表单标识、列表的单据、单据主键、状态、打开方式、标题、自定义参数 */
    public static String describe(FormShowParameter p) {
        StringBuilder sb = new StringBuilder(String.valueOf(p.getFormId()));
        if (p instanceof ListShowParameter) {
            sb.append(" list=").append(((ListShowParameter) p).getBillFormId());
        }
        if (p instanceof BillShowParameter && ((BillShowParameter) p).getPkId() != null) {
            sb.append(" pk=").append(((BillShowParameter) p).getPkId());
        }
        if (p.getStatus() != null) {
            sb.append(' ').append(p.getStatus());
        }
        sb.append(' ').append(p.getOpenStyle().getShowType());
        if (p.getCaption() != null) {
            sb.append(" \"").append(p.getCaption()).append('"');
        }
        return sb.append(' ').append(p.getCustomParams()).toString();
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
        Screen.show("return", data);
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        fire(p -> p.beforeClosed(new BeforeClosedEvent(this)));
        closed = true;
        Screen.show("close", param.getFormId());
        if (parent != null && param.getCloseCallBack() != null) {
            parent.callBack(param.getCloseCallBack(), returnData);
        }
    }

    /**
     * 把关闭回调交给回调指明的插件（没有插件对象时按类名在本页面插件里找）
     */
    public void callBack(CloseCallBack cb, Object data) {
        AbstractFormPlugin target = cb.getPlugin();
        for (AbstractFormPlugin p : plugins) {
            if (target == null && p.getClass().getName().equals(cb.getControllerClassName())) {
                target = p;
            }
        }
        if (target != null) {
            AbstractFormPlugin t = target;
            request(() -> t.closedCallBack(new ClosedCallBackEvent(this, cb.getActionId(), data)));
        }
    }

    @Override
    public void showTipNotification(String message) {
        Screen.show("tip", message);
    }

    @Override
    public void showSuccessNotification(String message) {
        Screen.show("success", message);
    }

    @Override
    public void showErrorNotification(String message) {
        Screen.show("error", message);
    }

    /**
     * This stub shows no dialog and ignores title and confirmTypes, printing only the message and
     * options; the listener waits until answer() supplies the button a person would have pressed
     * in the platform's message box.
     */
    @Override
    public void showConfirm(String title, String message, MessageBoxOptions options, ConfirmTypes confirmTypes,
            ConfirmCallBackListener listener) {
        confirm = listener;
        Screen.show("confirm", message + " " + options);
    }

    /**
     * Visibility is only recorded in this stub, where isVisible reads it back (keys never set
     * count as visible); the platform shows or hides the control on the page.
     */
    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    /**
     * Enabled state is only recorded in this stub, where isEnable reads it back (keys never set
     * count as enabled); the platform locks or unlocks the control on the page.
     */
    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            this.enable.put(key, enable);
        }
    }

    /** 替身没有画面要重画，值都在模型里 */
    @Override
    public void updateView(String key) {
    }

    /**
     * Updating one entry row's display does nothing in this stub, while the platform resends that
     * row's field values to the page.
     */
    @Override
    public void updateView(String key, int row) {
    }

    /**
     * No file is fetched in this stub; the URL is only printed, whereas the platform has the
     * browser download it.
     */
    @Override
    public void download(String url) {
        Screen.show("download", url);
    }

    /**
     * Only the fileName and fileId entries of the map are used in this stub, which prints them
     * instead of opening the platform's preview window.
     */
    @Override
    public void previewAttachment(Map<String, Object> previewMap) {
        Screen.show("preview", previewMap.get("fileName") + " " + previewMap.get("fileId"));
    }

    // ---------------------------------------------------------------- 操作

    /**
     * 执行操作：beforeDoOperation（可取消）、按类型执行、afterDoOperation；取消时返回不成功的结果
     */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        OperationResult failed = new OperationResult();
        return request(() -> doOperation(operateKey), failed);
    }

    private OperationResult doOperation(String key) {
        JSONObject ops = meta.getJSONObject("operations");
        String type = ops != null && ops.getString(key) != null ? ops.getString(key) : TYPES.contains(key) ? key : "donothing";
        String arg = type.contains(":") ? type.substring(type.indexOf(':') + 1) : null;
        type = arg == null ? type : type.substring(0, type.indexOf(':'));
        FormOperate op = new FormOperate(key);
        OperationResult result = new OperationResult();
        List<Object> targets = operationTargets();
        if (targets.isEmpty() && needsData(key, type)) {
            showTipNotification("请选择要执行操作的数据。");
            return result;
        }
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(op);
        fire(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            return result;
        }
        execute(type, arg, targets, result);
        if (!result.isSuccess() && result.getMessage() != null) {
            showErrorNotification(result.getMessage());
        }
        fire(p -> p.afterDoOperation(new AfterDoOperationEventArgs(op, key, result)));
        return result;
    }

    /** 操作的对象：表单为本单据；列表为选中行 */
    protected List<Object> operationTargets() {
        Object pk = billPk();
        return pk == null ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(pk));
    }

    /**
     * This base version always answers false, so a form runs any operation even without a saved
     * bill; ListView may override it.
     */
    protected boolean needsData(String key, String type) {
        return false;
    }

    private static final Map<String, String> NAMES = new HashMap<>();
    /** 有 billstatus 的单据：操作 -> {须为的状态（空按 A）, 改成的状态} */
    private static final Map<String, String[]> STATUS_STEPS = new HashMap<>();

    static {
        String[] n = {"save", "保存", "submit", "提交", "audit", "审核", "unaudit", "反审核", "delete", "删除",
            "disable", "禁用", "enable", "启用"};
        for (int i = 0; i < n.length; i += 2) {
            NAMES.put(n[i], n[i + 1]);
        }
        STATUS_STEPS.put("save", new String[]{"A", "A"});
        STATUS_STEPS.put("submit", new String[]{"A", "B"});
        STATUS_STEPS.put("audit", new String[]{"B", "C"});
        STATUS_STEPS.put("unaudit", new String[]{"C", "A"});
    }

    /**
     * 按类型执行：save 存本单据（有 billstatus 时须为 A）；submit/audit/unaudit 按 billstatus A→B→C→A 检查并改状态；
     * disable/enable 改 enable；delete 删除；refresh 重读；new 打开新增单据；deleteentry 删分录选中行
     */
    protected void execute(String type, String arg, List<Object> targets, OperationResult result) {
        result.setSuccess(true);
        switch (type) {
            case "refresh":
                refreshData();
                break;
            case "new":
                showBill(null, OperationStatus.ADDNEW);
                break;
            case "deleteentry":
                deleteEntryRows(arg, result);
                break;
            case "delete":
                DeleteServiceHelper.delete(entityType.getName(), new QFilter[]{new QFilter("id", "in", targets)});
                result.getSuccessPkIds().addAll(targets);
                afterDelete();
                break;
            case "donothing":
                result.getSuccessPkIds().addAll(targets);
                return;
            default:
                if (NAMES.containsKey(type)) {
                    changeAndSave(type, targets, result);
                }
        }
        if (result.isSuccess() && NAMES.containsKey(type)) {
            showSuccessNotification(NAMES.get(type) + "成功");
        }
    }

    /** 在主页签打开本实体的单据（pk 为 null 时新增） */
    protected void showBill(Object pk, OperationStatus status) {
        BillShowParameter bill = new BillShowParameter();
        bill.setFormId(entityType.getName());
        bill.setPkId(pk);
        bill.setStatus(status);
        bill.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showForm(bill);
    }

    /** 模型里单据的主键；新单据未存时为 null */
    private Object billPk() {
        return model.getDataEntity() == null ? null : DataStore.key(model.getDataEntity().getPkValue());
    }

    protected void refreshData() {
        Object pk = billPk();
        if (pk != null && param instanceof BillShowParameter) {
            load(pk);
        }
    }

    protected void afterDelete() {
    }

    /** 要改的单据对象：表单为模型里的数据 */
    protected List<DynamicObject> objectsToChange(List<Object> targets) {
        return new ArrayList<>(Collections.singletonList(model.getDataEntity()));
    }

    private void changeAndSave(String type, List<Object> targets, OperationResult result) {
        List<DynamicObject> toSave = new ArrayList<>();
        for (DynamicObject obj : objectsToChange(targets)) {
            String[] step = obj.containsProperty("billstatus") ? STATUS_STEPS.get(type) : null;
            if (step != null) {
                String status = obj.getString("billstatus");
                if (!step[0].equals(status == null || status.isEmpty() ? "A" : status)) {
                    result.setSuccess(false);
                    result.setMessage(NAMES.get(type) + "失败：单据状态不符。");
                    continue;
                }
                obj.set("billstatus", step[1]);
            } else if ("disable".equals(type) || "enable".equals(type)) {
                obj.set("enable", "enable".equals(type) ? "1" : "0");
            }
            toSave.add(obj);
        }
        SaveServiceHelper.save(toSave.toArray(new DynamicObject[0]));
        toSave.forEach(o -> result.getSuccessPkIds().add(o.getPkValue()));
    }

    private void deleteEntryRows(String entryKey, OperationResult result) {
        if (entryKey == null) {
            for (IDataEntityProperty p : entityType.getProperties()) {
                if (entryKey == null && "entry".equals(p.getKind())) {
                    entryKey = p.getName();
                }
            }
        }
        EntryGrid grid = getControl(entryKey);
        int[] rows = grid.getSelectRows();
        if (rows.length == 0) {
            result.setSuccess(false);
            result.setMessage("请选择要删除的分录行。");
            return;
        }
        Arrays.sort(rows);
        for (int i = rows.length - 1; i >= 0; i--) {
            model.deleteEntryRow(entryKey, rows[i]);
        }
        grid.selectRows(new int[0], -1);
    }

    // ---------------------------------------------------------------- person 动作

    /** 本页面打开的、还没关闭的最后一个子页面 */
    public FormView lastChild() {
        for (int i = children.size() - 1; i >= 0; i--) {
            if (!children.get(i).closed) {
                return children.get(i);
            }
        }
        return null;
    }

    public boolean isClosed() {
        return closed;
    }

    public Object getReturnData() {
        return returnData;
    }

    public Boolean isVisible(String key) {
        return visible.getOrDefault(key, Boolean.TRUE);
    }

    public Boolean isEnable(String key) {
        return enable.getOrDefault(key, Boolean.TRUE);
    }

    public void addItemClickListener(AbstractFormPlugin plugin) {
        itemListeners.add(plugin);
    }

    public void setValue(String key, Object value) {
        setValue(key, value, -1, -1);
    }

    /**
     * 在某行的单元格里输入：先把焦点移到该行（子分录先移父分录），再赋值
     */
    public void setValue(String key, Object value, int row, int parentRow) {
        request(() -> {
            String entry = model.getEntryKeyOf(key);
            String parentEntry = entry == null ? null : model.getEntryKeyOf(entry);
            if (parentEntry != null && parentRow >= 0) {
                model.setEntryCurrentRowIndex(parentEntry, parentRow);
            }
            if (entry != null && row >= 0) {
                model.setEntryCurrentRowIndex(entry, row);
            }
            model.setValue(key, value);
        });
    }

    /** 点按钮等控件：登记的插件 click，再执行绑定的操作 */
    public void click(String key) {
        request(() -> {
            getControl(key).click();
            String op = boundOperation(key);
            if (op != null) {
                invokeOperation(op);
            }
        });
    }

    /** 点工具栏项：beforeItemClick（可取消）、itemClick，再执行绑定的操作 */
    public void itemClick(String itemKey) {
        request(() -> {
            String op = boundOperation(itemKey);
            List<AbstractFormPlugin> targets = new ArrayList<>();
            fire(p -> {
                if (receivesItemClicks(p)) {
                    targets.add(p);
                }
            });
            BeforeItemClickEvent before = new BeforeItemClickEvent(this, itemKey);
            targets.forEach(p -> p.beforeItemClick(before));
            if (before.isCancel()) {
                return;
            }
            ItemClickEvent evt = new ItemClickEvent(this, itemKey);
            targets.forEach(p -> p.itemClick(evt));
            if (op != null) {
                invokeOperation(op);
            }
        });
    }

    protected boolean receivesItemClicks(AbstractFormPlugin p) {
        return itemListeners.contains(p);
    }

    /** 在表格里选中行（焦点到第一行） */
    public void selectRows(String gridKey, int... rows) {
        request(() -> ((EntryGrid) getControl(gridKey)).selectRows(rows, rows.length > 0 ? rows[0] : -1));
    }

    public void rowClick(String gridKey, int row) {
        request(() -> ((EntryGrid) getControl(gridKey)).entryRowClick(row));
    }

    public void hyperLinkClick(String gridKey, String fieldName, int row) {
        request(() -> ((EntryGrid) getControl(gridKey)).hyperLinkClick(fieldName, row));
    }

    /** 上传文件：每个文件一个映射（url、name……） */
    @SafeVarargs
    public final void upload(String panelKey, Map<String, Object>... files) {
        request(() -> ((AttachmentPanel) getControl(panelKey)).upload(Arrays.asList(files)));
    }

    public void remove(String panelKey, String... urls) {
        request(() -> ((AttachmentPanel) getControl(panelKey)).remove(Arrays.asList(urls)));
    }

    /** 回答挂着的确认框 */
    public void answer(MessageBoxResult result) {
        ConfirmCallBackListener l = confirm;
        if (l == null) {
            throw new IllegalStateException("no confirmation is waiting on " + pageId);
        }
        confirm = null;
        MessageBoxClosedEvent evt = new MessageBoxClosedEvent(this, l.getCallBackId(), result);
        request(() -> {
            if (l.getPlugin() != null) {
                l.getPlugin().confirmCallBack(evt);
            } else {
                fire(p -> p.confirmCallBack(evt));
            }
        });
    }

    /** 最后打开的子页面带着数据（null 为不返回数据）返回并关闭 */
    public void closeChild(Object data) {
        FormView child = lastChild();
        if (child == null) {
            throw new IllegalStateException("no open child on " + pageId);
        }
        request(() -> {
            if (data != null) {
                child.returnDataToParent(data);
            }
            child.close();
        });
    }
}
