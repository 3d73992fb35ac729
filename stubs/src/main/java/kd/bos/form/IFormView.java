/*
 * 平台的替身（stand-in）：一个打开着的页面：模型、控件、页面缓存、打开参数，弹出子页面、返回数据、关闭、
 * 提示与确认、执行操作。宿主的实现是 kd.bos.stub.host.FormView。
 */
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {

    IDataModel getModel();

    <T extends Control> T getControl(String key);

    FormShowParameter getFormShowParameter();

    IPageCache getPageCache();

    IFormView getParentView();

    String getPageId();

    void showForm(FormShowParameter parameter);

    void returnDataToParent(Object data);

    void close();

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void showErrorNotification(String message);

    void showConfirm(String title, String message, MessageBoxOptions options, ConfirmTypes confirmTypes,
            ConfirmCallBackListener listener);

    OperationResult invokeOperation(String operateKey);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void updateView(String key);

    void updateView(String key, int row);

    void download(String url);

    void previewAttachment(Map<String, Object> previewMap);
}
