/*
 * Resolves service objects by short name. A static table maps each name to a fully qualified
 * implementation class, covering upgrade plugins and declaration services; getService looks the
 * name up and hands the class name to TypesContainer to obtain the instance. A name that is not in
 * the table fails with a RuntimeException instead of returning null.
 */
package kd.taxc.tpo.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.instance.Instance;

public class ServiceFactory {

    /**
     * Filled once in the static block and only read afterwards; its keys are the names callers
     * pass to getService.
     */
    private static Map<String, String> serviceMap;

    static {
        serviceMap = new ConcurrentHashMap<>();
        serviceMap.put("ContractRuleUpgradeService", "kd.taxc.tpo.service.impl.upgrade.ContractRuleUpgradeService");
        serviceMap.put("OldTaxitemFilterUpgrade", "kd.taxc.tpo.service.impl.upgrade.OldTaxitemFilterUpgrade");
        serviceMap.put("TpoEndDateUpgradePlugin", "kd.taxc.tpo.formplugin.upgradeservice.TpoEndDateUpgradePlugin");
        serviceMap.put("TysbsfBizDefUpgradePlugin", "kd.taxc.tpo.formplugin.upgradeservice.TysbsfBizDefUpgradePlugin");
        serviceMap.put("SbbAefArchiveWriteBackService", "kd.taxc.tpo.mservice.SbbAefArchiveWriteBackServiceImpl");
        /**
         * 综合申报
         */
        serviceMap.put("DeclareDataService", "kd.taxc.tpo.service.impl.DeclareDataServiceImpl");
        serviceMap.put("DeclareExportService", "kd.taxc.tpo.service.impl.DeclareExportServiceImpl");
        serviceMap.put("DeclareImportService", "kd.taxc.tpo.service.impl.DeclareImportServiceImpl");
        serviceMap.put("DeclareTemplateService", "kd.taxc.tpo.service.impl.DeclareTemplateServiceImpl");
        serviceMap.put("FormulaService", "kd.taxc.tpo.service.impl.FormulaServiceImpl");
        serviceMap.put("MultiDeclareDataMService", "kd.taxc.tpo.mservice.MultiDeclareDataMServiceImpl");
        serviceMap.put("WaterResourceUpgradeService", "kd.taxc.tpo.formplugin.upgradeservice.WaterResourceUpgradeService");
        serviceMap.put("WaterResourceEditUpgradeService", "kd.taxc.tpo.formplugin.upgradeservice.WaterResourceEditUpgradeService");
        serviceMap.put("DeclareCellService", "kd.taxc.tpo.service.impl.DeclareCellServiceImpl");
        serviceMap.put("TccitDeclareDataService", "kd.taxc.tpo.service.impl.TccitDeclareDataServiceImpl");
        serviceMap.put("DeclareReportService", "kd.taxc.tpo.service.impl.DeclareReportServiceImpl");
        serviceMap.put("TaxRefundInfoService", "kd.taxc.tpo.service.impl.TaxRefundInfoServiceImpl");
        serviceMap.put("MultiQueryDataSourceService", "kd.taxc.tpo.service.impl.MultiQueryDataSourceServiceImpl");
        serviceMap.put("TpoYbnsrService", "kd.taxc.tpo.mservice.warpper.YbnsrServiceWrapper");
        serviceMap.put("DeclareMainService", "kd.taxc.tpo.service.impl.DeclareMainServiceImpl");
        serviceMap.put("DeclarePayService", "kd.taxc.tpo.service.impl.DeclarePayServiceImpl");
        serviceMap.put("TcnfepDeclaredetailTscUpgradeService", "kd.taxc.tpo.formplugin.upgradeservice.TcnfepDeclaredetailTscUpgradeService");
        serviceMap.put("TpoDepreciationService", "kd.taxc.tpo.service.impl.TpoDepreciationServiceImpl");
        serviceMap.put("DeclareBaseDataService", "kd.taxc.tpo.service.impl.DeclareBaseDataServiceImpl");
        serviceMap.put("PresetRuleService", "kd.taxc.tpo.service.impl.PresetRuleServiceImpl");
    }

    /**
     * Returns Object, so callers must cast to the interface they expect. A null name throws
     * NullPointerException from ConcurrentHashMap.get before the missing-name check runs.
     */
    public static Object getService(String serviceName) {
        String className = serviceMap.get(serviceName);
        if (className == null) {
            String appName = Instance.getAppName();
            String clusterName = Instance.getClusterName();
            // The message arguments are the service name, then the cluster name, then the app
            // name, filling the %1$s, %2$s and %3$s placeholders in that order.
            throw new RuntimeException(
                    String.format(
                            ResManager.loadKDString("%1$s对应的服务实现在%2$s: %3$s未找到", "ServiceFactory_0", "taxc-tpo-mservice",
                                    new Object[0]), serviceName, clusterName, appName));
        }
        // The class is named only as a string, so a wrong entry in the table surfaces here at
        // runtime rather than at compile time.
        return TypesContainer.getOrRegisterSingletonInstance(className);
    }
}
