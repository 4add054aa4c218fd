document.addEventListener('deviceready', function () {
  cordova.exec(function (r) { document.getElementById('net').textContent = JSON.stringify(r); },
               function (e) { document.getElementById('net').textContent = 'error: ' + e; },
               'DevicePlugin', 'checkNetStatus', []);
});
